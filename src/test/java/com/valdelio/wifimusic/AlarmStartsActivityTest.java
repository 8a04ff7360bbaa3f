/*
 * With no activity running, an alarm broadcast must start MusicActivity with the "timing" extra.
 * That activity must then play the stored playlist on its own: the speaker lines gain SOUND START
 * and the page shows b.wav.
 */
package com.valdelio.wifimusic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.valdelio.data.MusicFile;
import com.valdelio.musiclist.DBMusicData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AlarmStartsActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void theAlarmStartsTheActivityWithTimingAndThePlaylistPlays() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File b = TestApp.wav(folder.getRoot(), "b.wav", 61);
		// The playlist is written straight into the database with 61000 ms, so b.wav is its only
		// track.
		new DBMusicData().saveMusic(new MusicFile("b.wav", b.getPath(), "", 61000), app);
		AppStart.prepare(folder.getRoot());

		new AlarmReceiver().onReceive(app, new Intent(AlarmReceiver.ACTION_ALARM)); // nothing runs
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(start.hasExtra("timing"));
		int from = TestApp.speakerLines(0).size();
		// The activity is built from the very intent the receiver started, extra included.
		MusicActivity activity = Robolectric.buildActivity(MusicActivity.class, start).setup().get();
		assertTrue(TestApp.until(() -> TestApp.speakerLines(from).contains("command SOUND START"), 10000));
		assertTrue(TestApp.until(() -> "Playing: b.wav".equals(activity.playPage.mMsgTextView.getText().toString()), 10000));
	}
}
