/*
 * Checks the alarm the reset broadcast sets. For each timer setting, the exact trigger time must
 * match what AlarmReceiver.nextTime gives. There must be no alarm when the timer is off or no
 * weekday is checked.
 */
package com.valdelio.wifimusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmScheduleTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	/** Saves the timer as the timer screen does, sends the reset, returns the alarm's time or null. */
	private Long reset(boolean on, String time, int... weekdays) {
		// clear() drops the previous call's weekdays, so each case sees only its own.
		SharedPreferences.Editor edit = sp.edit().clear().putBoolean("TimeStart", on).putString("Hour", time);
		for (int day : weekdays)
			edit.putBoolean("Week" + day, true);
		edit.commit();
		app.sendBroadcast(new Intent("android.alarm.valdelio.reset"));
		ShadowLooper.idleMainLooper();
		ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
		// A zero window length means the alarm was set exact rather than inexact.
		if (next != null)
			assertEquals(0, next.getWindowLengthMs()); // exact
		return next == null ? null : next.triggerAtTime;
	}

	/** Midnight, days from today. */
	private static long midnight(int days) {
		Calendar at = Calendar.getInstance();
		at.set(Calendar.HOUR_OF_DAY, 0);
		at.set(Calendar.MINUTE, 0);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		at.add(Calendar.DAY_OF_MONTH, days);
		return at.getTimeInMillis();
	}

	@Test
	public void theResetSetsTheNextCheckedWeekdayOrNone() {
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		// At 00:00, today's time has already passed, so the search steps day by day. With today+3
		// and today+5 checked, it stops three days on, at that midnight.
		assertEquals(Long.valueOf(midnight(3)), reset(true, "00:00", (today + 3) % 7, (today + 5) % 7));
		// With only today checked, the loop runs to day 7, the same weekday next week.
		assertEquals(Long.valueOf(midnight(7)), reset(true, "00:00", today)); // today's has passed
		assertEquals(Long.valueOf(midnight(1) + 23 * 3600000L + 59 * 60000L),
				reset(true, "23:59", (today + 1) % 7));
		// Timer off and an empty weekday set both make nextTime return -1, which cancels the
		// alarm.
		assertNull(reset(false, "00:00", today));
		assertNull(reset(true, "00:00"));
	}
}
