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

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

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
			activity.rnb.getChildAt(i).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
			assertEquals(i, shownPage(activity));
			assertTrue(activity.rnb.getChildAt(i).isSelected());
		}
		// on the music page, over the progress bar that is hidden at rest, from the right edge
		View spinner = activity.findViewById(R.id.msgwait);
		float y = spinner.getTop() + spinner.getHeight() / 2f;
		float edge = activity.spv.getWidth() - 5;
		activity.spv.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, edge, y));
		activity.spv.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, edge / 2, y));
		activity.spv.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, edge / 3, y));
		assertEquals(1, shownPage(activity));
		assertTrue(activity.rnb.getChildAt(1).isSelected());
		assertEquals(false, activity.rnb.getChildAt(0).isSelected());
	}
}
