/*
 * Checks that the third options item (index 2) opens a popup, and that its textView3 link starts a
 * mail compose intent: ACTION_SENDTO with a mailto URI.
 */
package com.valdelio.wifimusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aboutShowsThePopupWithItsMailLink() throws Exception {
		MusicActivity activity = TestApp.start(folder.getRoot());
		shadowOf(activity).clickMenuItem(2);
		// The popup is found through the application shadow as the latest one shown, not through
		// the activity.
		PopupWindow about = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(about.isShowing());
		about.getContentView().findViewById(R.id.textView3).performClick();
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
	}
}
