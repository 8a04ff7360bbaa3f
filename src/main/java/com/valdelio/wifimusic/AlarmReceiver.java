package com.valdelio.wifimusic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Calendar;

/**
 * Sets the alarm of the timed playback from the settings TimeSetActivity saves, on the reset
 * broadcast. When the alarm goes off it plays the playlist: through the timingRev broadcast if
 * MusicActivity runs, else by starting it with the "timing" extra; then it sets the next alarm.
 */
public class AlarmReceiver extends BroadcastReceiver {
	static final String ACTION_ALARM = "com.valdelio.timing.alarm";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_ALARM.equals(intent.getAction())) {
			if (PlayPage.isActivityRunning(context, MusicActivity.class)) {
				context.sendBroadcast(new Intent("com.valdelio.timingRev"));
			} else {
				Intent start = new Intent(context, MusicActivity.class);
				start.putExtra("timing", true);
				start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(start);
			}
		}
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent alarm = PendingIntent.getBroadcast(context, 0,
				new Intent(context, AlarmReceiver.class).setAction(ACTION_ALARM),
				PendingIntent.FLAG_UPDATE_CURRENT);
		long next = nextTime(PreferenceManager.getDefaultSharedPreferences(context),
				Calendar.getInstance());
		if (next < 0)
			alarms.cancel(alarm);
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			alarms.setExact(AlarmManager.RTC_WAKEUP, next, alarm);
		else
			alarms.set(AlarmManager.RTC_WAKEUP, next, alarm);
	}

	/**
	 * The first time after now at "Hour" on a checked weekday (Week0 is Sunday, as lbWeek0), within
	 * a week; -1 when the timer is off or no weekday is checked.
	 */
	static long nextTime(SharedPreferences sp, Calendar now) {
		if (!sp.getBoolean(TimeSetActivity.KEYSTART, false))
			return -1;
		String[] time = sp.getString(TimeSetActivity.KEYTIME, "08:30").split(":");
		Calendar at = (Calendar) now.clone();
		at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
		at.set(Calendar.MINUTE, Integer.parseInt(time[1]));
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		for (int day = 0; day <= 7; day++) {
			if (at.after(now) && sp.getBoolean("Week" + (at.get(Calendar.DAY_OF_WEEK) - 1), false))
				return at.getTimeInMillis();
			at.add(Calendar.DAY_OF_MONTH, 1);
		}
		return -1;
	}
}
