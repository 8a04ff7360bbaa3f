/*
 * Goes through the timer screen three times from Settings and checks what it saves and how the
 * Settings button label shows it. timer builds TimeSetActivity from the Intent the Settings click
 * recorded and taps rows by position. back presses the back key and hands RESULT_OK to
 * MusicActivity. The label checks come after back. Row 0 is the on switch and row 1 the time;
 * among the weekday rows, row 3 is Mon and row 7 is Fri.
 */
package com.valdelio.wifimusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTimePickerDialog;

@RunWith(RobolectricTestRunner.class)
public class TimerSettingsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Set by the test before timer or back is called, since both use it.
	 */
	private MusicActivity activity;

	/** Opens the timer screen from Settings, runs what the user does there, goes back. */
	private TimeSetActivity timer(int... taps) {
		activity.findViewById(R.id.bnTimeSet).performClick();
		// Robolectric only records the started activity, so the screen is built by hand from the
		// same Intent.
		Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
		TimeSetActivity screen = Robolectric.buildActivity(TimeSetActivity.class, open).setup().get();
		ListView rows = screen.getListView();
		for (int position : taps)
			rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
		return screen;
	}

	private void back(TimeSetActivity screen) {
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// Delivers the result to MusicActivity as the system would after the screen finishes.
		shadowOf(activity).receiveResult(new Intent(activity, TimeSetActivity.class), Activity.RESULT_OK, null);
	}

	@Test
	public void theTimerScreenSavesSwitchTimeAndDaysAndTheLabelShowsThem() throws Exception {
		activity = TestApp.start(folder.getRoot());
		assertEquals("Timer off", activity.setPage.bnTimeSet.getText().toString());

		TimeSetActivity screen = timer(1); // the time
		// With nothing saved yet, the time reads 08:30, and the picker that row 1 opens starts
		// there.
		assertEquals("08:30", screen.findPreference("Hour").getSummary().toString());
		ShadowTimePickerDialog picker = (ShadowTimePickerDialog) shadowOf(ShadowDialog.getLatestDialog());
		assertEquals(8, picker.getHourOfDay());
		assertEquals(30, picker.getMinute());
		// Calls the picker callback directly as if the user chose 7:05; the value is stored
		// zero-padded as 07:05.
		screen.onTimeSet(null, 7, 5);
		assertEquals("07:05", PreferenceManager.getDefaultSharedPreferences(activity).getString("Hour", ""));
		back(screen);

		// Tapping row 1 again reopens the picker, which now starts at the saved 07:05.
		screen = timer(0, 1); // on, with no weekday
		picker = (ShadowTimePickerDialog) shadowOf(ShadowDialog.getLatestDialog());
		assertEquals(7, picker.getHourOfDay());
		assertEquals(5, picker.getMinute());
		back(screen);
		// Turning the timer on with no weekday is undone on back: a toast is shown, TimeStart is
		// saved false and the label reads Timer off again.
		assertTrue(TestApp.toast("No weekday chosen: the timer is turned off"));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("TimeStart", true));
		assertEquals("Timer off", activity.setPage.bnTimeSet.getText().toString());

		back(timer(0, 3, 7)); // on, Mon and Fri
		// The label joins the saved time and each chosen day with spaces.
		assertEquals("07:05 Mon Fri", activity.setPage.bnTimeSet.getText().toString());
	}
}
