/*
 * Checks that a touch down on a bar item shows that item's page and selects it. It also checks
 * that a swipe from the right edge over the playlist turns the page and moves the bar's selection
 * with it.
 */
package com.valdelio.wifimusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * One-point event with its down time and event time both set to now and no meta state.
	 */
	private static MotionEvent touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}

	/** The page the slide view shows, by position. */
	private static int shownPage(MusicActivity activity) {
		for (int i = 0; i < activity.spv.getChildCount(); i++)
			if (activity.spv.getChildAt(i).getVisibility() == View.VISIBLE)
				return i;
		return -1;
	}

	@Test
	public void tappingTheBarOrSwipingFromAnEdgeChangesThePage() throws Exception {
		MusicActivity activity = TestApp.start(folder.getRoot());
		for (int i : new int[] { 2, 1, 0 }) {
			// Only a DOWN is sent: the bar changes page on it without any UP.
			activity.rnb.getChildAt(i).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
			assertEquals(i, shownPage(activity));
			assertTrue(activity.rnb.getChildAt(i).isSelected());
		}
		// on the playlist page, over its list: a drag from mid-page stays with the list, one from
		// the right edge turns the page
		activity.rnb.getChildAt(1).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
		ShadowLooper.idleMainLooper(); // lays the page out
		View list = activity.findViewById(R.id.musictimerlist);
		float y = list.getTop() + list.getHeight() / 2f;
		for (int page : new int[] { 1, 2 }) {
			// Page 1 starts mid-page and page 2 five pixels from the right edge; each drag moves
			// left to half, then a third, of its start.
			float start = page == 1 ? activity.spv.getWidth() / 2f : activity.spv.getWidth() - 5;
			activity.spv.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, start, y));
			activity.spv.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, start / 2, y));
			activity.spv.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, start / 3, y));
			assertEquals(page, shownPage(activity));
		}
		// The swipe also moved the bar's selection to item 2 and cleared item 1.
		assertTrue(activity.rnb.getChildAt(2).isSelected());
		assertEquals(false, activity.rnb.getChildAt(1).isSelected());
	}
}
