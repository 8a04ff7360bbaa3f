/*
 * Robolectric test of the volume. The bar and the volume-up key send each new level to the speaker
 * and save it. In local mode the key raises the music stream instead, and the saved level stays.
 */
package com.valdelio.wifimusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiVolumeTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void theBarAndTheKeysSendAndSaveTheVolumeAndSetTheStreamInLocalMode() throws Exception {
		MusicActivity activity = TestApp.start(folder.getRoot());
		int from = TestApp.speakerLines(0).size();
		// The first of three addresses can't be sent to (a broadcast address); the sender lives on.
		activity.setPage.mHostIpEdit.setText(TestApp.SPEAKER.replaceAll("\\d+$", "255") + " "
				+ TestApp.SPEAKER + " " + TestApp.SPEAKER);
		TestApp.seek(activity.setPage.soundBar, 40);
		// Half a second lets the send to the three addresses run before the field is set back to
		// the one speaker.
		TestApp.run(500);
		activity.setPage.mHostIpEdit.setText(TestApp.SPEAKER);
		TestApp.seek(activity.setPage.soundBar, 55);
		// The speaker prints the level it got as a percent, so 55 shows as "volume 55".
		assertTrue(TestApp.until(() -> TestApp.speakerLines(from).contains("volume 55"), 5000));
		assertEquals(55, Utils.newInstance().getSoundVal(activity));

		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		// One key press raises the level by one, from 55 to 56.
		assertTrue(TestApp.until(() -> TestApp.speakerLines(from).contains("volume 56"), 5000));
		assertEquals(56, Utils.newInstance().getSoundVal(activity));

		activity.findViewById(R.id.cbMode).performClick(); // local mode
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		int before = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(before + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// The saved speaker level stays at 56.
		assertEquals(56, Utils.newInstance().getSoundVal(activity));
	}
}
