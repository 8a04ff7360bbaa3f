/*
 * Drives local playback of three tracks created with 61 through the play page's buttons. It covers
 * play and pause, seeking, next and previous wrapping at the ends, what each repeat mode does when
 * a track ends, and stop. Each tap idles the main looper and then checks the message line.
 */
package com.valdelio.wifimusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.valdelio.wifimusic.local.LocalPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LocalPlaybackTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private MusicActivity activity;

	private void tap(int id, String playing) {
		activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(playing, activity.playPage.mMsgTextView.getText().toString());
	}

	@Test
	public void thePlayPageControlsMediaPlayerAndTheModeDecidesTheEnd() throws Exception {
		for (String name : new String[] { "a.wav", "b.wav", "c.wav" })
			TestApp.wav(folder.getRoot(), name, 61);
		activity = TestApp.start(folder.getRoot());
		TestApp.localMode(activity);
		PlayPage page = activity.playPage;
		tap(R.id.bnplay, "Playing: a.wav");
		assertEquals(R.drawable.button_pause, TestApp.background(page.mPlayButton));
		assertEquals(3, activity.PlayerData.localPlayer.state);
		tap(R.id.bnplay, "Playing: a.wav");
		assertEquals(2, activity.PlayerData.localPlayer.state);
		assertEquals(R.drawable.button_play, TestApp.background(page.mPlayButton));
		tap(R.id.bnplay, "Playing: a.wav");
		assertEquals(3, activity.PlayerData.localPlayer.state);

		// 31 of 61 seconds is about 51% of the bar; the check allows 2 either side.
		ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
		assertEquals(50, page.mSeekBar.getProgress(), 2);
		// Seeking to 80% puts a 61-second track at about 48.8 s; one more second gives about
		// 81.6%.
		TestApp.seek(page.mSeekBar, 80);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(81, page.mSeekBar.getProgress(), 2);

		Field player = LocalPlayer.class.getDeclaredField("mPlayer");
		player.setAccessible(true);
		// mPlayer is private, so it is read by reflection to check the old player once the track
		// changes; Robolectric marks a released MediaPlayer END.
		MediaPlayer first = (MediaPlayer) player.get(activity.PlayerData.localPlayer);
		tap(R.id.bnnext, "Playing: b.wav");
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState()); // released
		tap(R.id.bnpre, "Playing: a.wav");
		// Previous from a.wav wraps to the last track, c.wav; next from c.wav wraps back to a.wav.
		tap(R.id.bnpre, "Playing: c.wav");
		tap(R.id.bnnext, "Playing: a.wav");

		ShadowLooper.idleMainLooper(62, TimeUnit.SECONDS); // repeat one
		assertEquals("Playing: a.wav", page.mMsgTextView.getText().toString());
		// Repeat one keeps the selection on row 0 after a.wav's 61 seconds run out.
		assertEquals(0, page.mMusicListView.getSeltionPos());
		activity.findViewById(R.id.bnmode).performClick(); // repeat all
		ShadowLooper.idleMainLooper(62, TimeUnit.SECONDS);
		assertEquals("Playing: b.wav", page.mMsgTextView.getText().toString());
		activity.findViewById(R.id.bnmode).performClick(); // no repeat: on to the last, then the end
		ShadowLooper.idleMainLooper(62, TimeUnit.SECONDS);
		assertEquals("Playing: c.wav", page.mMsgTextView.getText().toString());
		// c.wav is the last track: when it ends, playback stops, the message clears, a toast shows
		// and the wake lock is released.
		ShadowLooper.idleMainLooper(62, TimeUnit.SECONDS);
		assertEquals("", page.mMsgTextView.getText().toString());
		assertTrue(TestApp.toast("End of the list"));
		assertEquals(false, page.getPlayState());
		assertFalse(activity.mWakeLock.isHeld());

		// Play after the end starts the current track, c.wav, again.
		tap(R.id.bnplay, "Playing: c.wav");
		tap(R.id.bnstop, "");
		// Stop leaves state 0, not the paused 2.
		assertEquals(0, activity.PlayerData.localPlayer.state);
	}
}
