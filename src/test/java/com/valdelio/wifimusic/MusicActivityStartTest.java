package com.valdelio.wifimusic;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MusicActivityStartTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void startsWithNavBarPagesAndTheMusicOverOneMinute() throws Exception {
		TestApp.wav(folder.getRoot(), "a.wav", 61);
		TestApp.wav(folder.getRoot(), "b.wav", 30);
		TestApp.wav(folder.getRoot(), "c.wav", 62);
		MusicActivity activity = TestApp.start(folder.getRoot());

		ViewGroup bar = activity.rnb;
		assertEquals(3, bar.getChildCount());
		String[] titles = { "Music", "Playlist", "Settings" };
		for (int i = 0; i < 3; i++)
			assertEquals(titles[i], ((TextView) bar.getChildAt(i).findViewById(R.id.title_view)).getText());
		assertEquals(3, activity.spv.getChildCount());
		assertEquals(2, activity.playPage.mMusicListView.getCount());
		assertEquals("a.wav", activity.playPage.mMusicListView.getItemPos(0).getName());
		assertEquals("1:02", activity.playPage.mMusicListView.getItemPos(1).getTime());
		assertEquals(true, ShadowToast.showedToast("Found 2 tracks"));
	}
}
