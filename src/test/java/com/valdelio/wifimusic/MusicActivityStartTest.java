/*
 * Starts the app with Wi-Fi off on tracks created with 61, 30 and 62, then checks the first
 * screen. It expects a Wi-Fi toast, an off timer label, a three-item bar and three pages. The
 * music list must hold only the two tracks over a minute, with a found toast.
 */
package com.valdelio.wifimusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MusicActivityStartTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void startsWithNavBarPagesAndTheMusicOverOneMinute() throws Exception {
		TestApp.wav(folder.getRoot(), "a.wav", 61);
		TestApp.wav(folder.getRoot(), "b.wav", 30);
		TestApp.wav(folder.getRoot(), "c.wav", 62);
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is turned off before start, so the startup check sees it off.
		wifi.setWifiEnabled(false);
		MusicActivity activity = TestApp.start(folder.getRoot());
		assertTrue(TestApp.toast("Wi-Fi is off: turn it on to play on the speakers"));
		// No timer settings were saved, so the label reads off.
		assertEquals("Timer off", activity.setPage.bnTimeSet.getText().toString());

		ViewGroup bar = activity.rnb;
		assertEquals(3, bar.getChildCount());
		String[] titles = { "Music", "Playlist", "Settings" };
		for (int i = 0; i < 3; i++)
			assertEquals(titles[i], ((TextView) bar.getChildAt(i).findViewById(R.id.title_view)).getText());
		assertEquals(3, activity.spv.getChildCount());
		assertEquals(2, activity.playPage.mMusicListView.getCount());
		assertEquals("a.wav", activity.playPage.mMusicListView.getItemPos(0).getName());
		// c.wav, created with 62, is row 1 once b.wav is left out; 62000 ms shows as 1:02.
		assertEquals("1:02", activity.playPage.mMusicListView.getItemPos(1).getTime());
		assertTrue(TestApp.toast("Found 2 tracks"));
	}
}
