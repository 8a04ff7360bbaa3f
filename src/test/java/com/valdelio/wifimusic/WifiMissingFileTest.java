/*
 * Deletes a.wav after the activity has listed it, then plays it, checking that the app moves on to
 * b.wav and shows a toast naming the missing path.
 */
package com.valdelio.wifimusic;

import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WifiMissingFileTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aMissingFileIsSkippedWithItsMessage() throws Exception {
		File gone = TestApp.wav(folder.getRoot(), "a.wav", 61);
		TestApp.wav(folder.getRoot(), "b.wav", 61);
		MusicActivity activity = TestApp.start(folder.getRoot());
		// The file is removed only after start, so row 0 still refers to it.
		assertTrue(gone.delete());
		activity.playPage.mMusicListView.performItemClick(null, 0, 0);
		assertTrue(TestApp.until(() -> "Playing: b.wav".equals(activity.playPage.mMsgTextView.getText().toString()), 10000));
		assertTrue(TestApp.toast(gone.getPath() + " is missing"));
	}
}
