/*
 * Fires the scheduled timer alarm while MusicActivity is the top task and expects the playlist to
 * play there. A SOUND START line must appear among TestApp.speakerLines, and the page must show
 * the first playlist track. The alarm must also be scheduled again afterwards.
 */
package com.valdelio.wifimusic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmPlaysRunningTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void theAlarmPlaysThePlaylistInTheRunningActivity() throws Exception {
		TestApp.wav(folder.getRoot(), "a.wav", 61);
		TestApp.wav(folder.getRoot(), "b.wav", 61);
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		// With the timer on and today's weekday checked, nextTime always finds a time within the
		// week: the default 08:30 today if it is still ahead, otherwise the same weekday a week
		// on.
		PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
				.edit().putBoolean("TimeStart", true).putBoolean("Week" + today, true).commit();
		MusicActivity activity = TestApp.start(folder.getRoot());
		// b.wav is added first, so it heads the playlist and is the track expected to play.
		TestApp.tapRowIcon(activity.playPage.mMusicListView, 1);
		TestApp.tapRowIcon(activity.playPage.mMusicListView, 0);

		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = task.baseActivity = new ComponentName(activity, MusicActivity.class);
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// Only lines logged after this count are searched, so earlier output can't satisfy the
		// check.
		int from = TestApp.speakerLines(0).size();
		shadowOf(alarms).getNextScheduledAlarm().operation.send(); // the alarm goes off
		assertTrue(TestApp.until(() -> TestApp.speakerLines(from).contains("command SOUND START"), 10000));
		assertTrue(TestApp.until(() -> "Playing: b.wav".equals(activity.playPage.mMsgTextView.getText().toString()), 10000));
		assertTrue(shadowOf(alarms).getNextScheduledAlarm() != null);
	}
}
