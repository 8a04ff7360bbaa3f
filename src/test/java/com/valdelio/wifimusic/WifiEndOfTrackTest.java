/*
 * Plays a.wav from a two-track list and seeks near the end three times, once in each play mode, to
 * check what follows the end of a track. Repeat one restarts the same track. Repeat all moves to
 * the next one. With no repeat, the end of the last track sends SOUND STOP to the speaker, shows
 * End of the list and clears the play state.
 */
package com.valdelio.wifimusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiEndOfTrackTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void thePlayModeDecidesWhatFollowsTheEndOfATrack() throws Exception {
		TestApp.wav(folder.getRoot(), "a.wav", 61);
		TestApp.wav(folder.getRoot(), "b.wav", 61);
		MusicActivity activity = TestApp.start(folder.getRoot());
		PlayPage page = activity.playPage;
		page.mMusicListView.performItemClick(null, 0, 0);
		assertTrue(TestApp.until(() -> page.getPlayState(), 10000));

		// repeat one (the default): a again
		TestApp.seek(page.mSeekBar, 97);
		// After a seek to progress 97, a drop below 50 shows playback began again from the start.
		assertTrue(TestApp.until(() -> page.mSeekBar.getProgress() < 50, 10000));
		assertEquals("Playing: a.wav", page.mMsgTextView.getText().toString());

		activity.findViewById(R.id.bnmode).performClick(); // repeat all: the next one
		TestApp.seek(page.mSeekBar, 97);
		assertTrue(TestApp.until(() -> "Playing: b.wav".equals(page.mMsgTextView.getText().toString()), 10000));

		activity.findViewById(R.id.bnmode).performClick(); // no repeat: b is the last, so it ends
		// Counts the speaker log lines so far, so only lines printed after this point are
		// searched.
		int from = TestApp.speakerLines(0).size();
		TestApp.seek(page.mSeekBar, 97);
		assertTrue(TestApp.until(() -> TestApp.speakerLines(from).contains("command SOUND STOP"), 10000));
		assertTrue(TestApp.toast("End of the list"));
		assertEquals(false, page.getPlayState());
	}
}
