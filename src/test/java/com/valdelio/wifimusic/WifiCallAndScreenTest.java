/*
 * Plays a track to the speaker and checks how the activity reacts to screen and call events.
 * Turning the screen off keeps the wake and Wi-Fi locks. A ringing call pauses the player, and an
 * idle call state resumes it. An outgoing call pauses it too, and stop releases both locks.
 * Broadcasts are sent through the activity, and each state is polled with TestApp.until.
 */
package com.valdelio.wifimusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.valdelio.wifimusic.media.MusicPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiCallAndScreenTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aCallPausesUntilIdleAndScreenOffKeepsTheLocks() throws Exception {
		TestApp.wav(folder.getRoot(), "a.wav", 61);
		MusicActivity activity = TestApp.start(folder.getRoot());
		// Item 0 is a.wav, the only track in the folder.
		activity.playPage.mMusicListView.performItemClick(null, 0, 0);
		assertTrue(TestApp.until(() -> activity.playPage.getPlayState(), 10000));

		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Gives the screen-off handling 1.5 seconds, so a late release of either lock would show
		// in the checks.
		TestApp.run(1500);
		assertTrue(activity.mWakeLock.isHeld());
		assertTrue(activity.mWifiLock.isHeld());

		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		// The broadcast carries no extras, so the pause depends on the call state set on the
		// shadowed TelephonyManager.
		activity.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		assertTrue(TestApp.until(() -> activity.PlayerData.mPlayer.getState() == MusicPlayer.PAUSE, 5000));
		// No broadcast follows the idle state, so the app must notice it by itself. The check
		// after one second shows the resume comes later than that, and the wait then allows up to
		// five more seconds.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		TestApp.run(1000);
		assertEquals(MusicPlayer.PAUSE, activity.PlayerData.mPlayer.getState());
		assertTrue(TestApp.until(() -> activity.PlayerData.mPlayer.getState() == MusicPlayer.PLAY, 5000));

		activity.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
		assertTrue(TestApp.until(() -> activity.PlayerData.mPlayer.getState() == MusicPlayer.PAUSE, 5000));
		activity.findViewById(R.id.bnstop).performClick();
		// Stop while paused must still free both locks.
		assertTrue(TestApp.until(() -> !activity.mWakeLock.isHeld() && !activity.mWifiLock.isHeld(), 5000));
	}
}
