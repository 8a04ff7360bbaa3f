/*
 * Kills the speaker process during playback and checks the result. The app must show a connection
 * lost toast for that address, end playback and leave the player in state 0. The speaker is
 * restarted in finally so later tests find it running even if an assertion fails.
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
public class WifiLostSpeakerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aLostSpeakerIsReportedAndPlaybackStops() throws Exception {
		TestApp.wav(folder.getRoot(), "a.wav", 61);
		MusicActivity activity = TestApp.start(folder.getRoot());
		activity.playPage.mMusicListView.performItemClick(null, 0, 0);
		assertTrue(TestApp.until(() -> activity.playPage.getPlayState(), 10000));
		TestApp.speakerSignal("KILL");
		try {
			// Allows up to 20 seconds for the loss to be reported.
			assertTrue(TestApp.until(() -> TestApp.toast(TestApp.SPEAKER + " connection lost"), 20000));
			assertTrue(TestApp.until(() -> !activity.playPage.getPlayState(), 10000));
			assertEquals(0, activity.PlayerData.mPlayer.getState());
		} finally {
			TestApp.restartSpeaker();
		}
	}
}
