/*
 * Robolectric test that the Wi-Fi button starts an activity with the system's Wi-Fi settings
 * action.
 */
package com.valdelio.wifimusic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiSettingsButtonTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void theWifiButtonOpensTheSystemWifiSettings() throws Exception {
		MusicActivity activity = TestApp.start(folder.getRoot());
		activity.findViewById(R.id.bnWifi).performClick();
		// Robolectric records started intents instead of launching them, so the next one is the
		// intent the button sent.
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}
}
