/*
 * Adds a.wav to the playlist and uses the playlist page's play button as a toggle. After each
 * press it checks the speaker log, the player state, the button drawable and the seek bar. Pause
 * shows up in the log as volume 0 and resume as volume 30. The seek bar must not move while
 * paused. A stop while paused must end the thread named ffmpeg decode.
 */
package com.valdelio.wifimusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valdelio.wifimusic.media.MusicPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiPauseTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void playOnThePlaylistPagePausesAndResumesTheStream() throws Exception {
		TestApp.wav(folder.getRoot(), "a.wav", 61);
		MusicActivity activity = TestApp.start(folder.getRoot());
		TestApp.tapRowIcon(activity.playPage.mMusicListView, 0); // add to the playlist
		ListPage list = activity.listPage;
		// Counts the speaker lines so far, so only lines printed after the click are searched.
		int started = TestApp.speakerLines(0).size();
		list.mPlayButton.performClick();
		assertTrue(TestApp.until(() -> TestApp.speakerLines(started).contains("volume 30"), 10000));
		assertEquals(R.drawable.button_pause, TestApp.background(list.mPlayButton));

		int from = TestApp.speakerLines(0).size();
		list.mPlayButton.performClick();
		assertTrue(TestApp.until(() -> activity.PlayerData.mPlayer.getState() == MusicPlayer.PAUSE, 5000));
		// The first line the speaker prints after the pause must be volume 0, so pause mutes the
		// speaker.
		assertEquals("volume 0", TestApp.speakerLines(from).get(0));
		assertEquals(R.drawable.button_play, TestApp.background(list.mPlayButton));
		int paused = list.mSeekBar.getProgress();
		// A second without movement shows progress is held while paused.
		TestApp.run(1000);
		assertEquals(paused, list.mSeekBar.getProgress());

		int resumed = TestApp.speakerLines(0).size();
		list.mPlayButton.performClick();
		assertTrue(TestApp.until(() -> TestApp.speakerLines(resumed).contains("volume 30"), 10000));
		assertEquals(MusicPlayer.PLAY, activity.PlayerData.mPlayer.getState());
		// Progress passing the paused value shows playback went on from where it stopped.
		assertTrue(TestApp.until(() -> list.mSeekBar.getProgress() > paused, 10000));

		list.mPlayButton.performClick();
		assertTrue(TestApp.until(() -> activity.PlayerData.mPlayer.getState() == MusicPlayer.PAUSE, 5000));
		activity.findViewById(R.id.bntimerstop).performClick(); // stop while paused ends the decoder
		// Looks for the decoder thread by name among all live threads.
		assertTrue(TestApp.until(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getName().equals("ffmpeg decode")), 5000));
	}
}
