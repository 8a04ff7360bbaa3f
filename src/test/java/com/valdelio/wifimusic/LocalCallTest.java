/*
 * Plays a.wav locally, then rings the phone: playback pauses (state 2) and resumes (state 3) once
 * the call goes idle.
 */
package com.valdelio.wifimusic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalCallTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void ringingPausesLocalPlaybackAndIdleResumesIt() throws Exception {
		TestApp.wav(folder.getRoot(), "a.wav", 61);
		MusicActivity activity = TestApp.start(folder.getRoot());
		TestApp.localMode(activity);
		activity.findViewById(R.id.bnplay).performClick();
		TestApp.run(100);
		// LocalPlaybackTest shows state 3 with the pause button and 2 with the play button.
		assertEquals(3, activity.PlayerData.localPlayer.state);

		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		activity.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		TestApp.run(100);
		assertEquals(2, activity.PlayerData.localPlayer.state);
		// No broadcast follows the return to idle; the app notices the new call state without one.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		TestApp.run(100);
		assertEquals(3, activity.PlayerData.localPlayer.state);
	}
}
