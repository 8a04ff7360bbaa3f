/*
 * Adds b.wav by its row icon and a.wav by the long-press menu, then taps b.wav's icon again. Both
 * the playlist page and the database must then hold two tracks, in the order added: b.wav, then
 * a.wav.
 */
package com.valdelio.wifimusic;

import static org.junit.Assert.assertEquals;

import com.valdelio.data.MusicFile;
import com.valdelio.musiclist.DBMusicData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AddToPlaylistTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void theRowIconAndTheLongPressMenuAddEachPathOnce() throws Exception {
		TestApp.wav(folder.getRoot(), "a.wav", 61);
		TestApp.wav(folder.getRoot(), "b.wav", 62);
		MusicActivity activity = TestApp.start(folder.getRoot());
		TestApp.tapRowIcon(activity.playPage.mMusicListView, 1);
		TestApp.longPressMenu(activity.playPage.mMusicListView, 0, 1); // add to list
		// The repeat is dropped because the path column is UNIQUE and saveMusic inserts with
		// CONFLICT_IGNORE.
		TestApp.tapRowIcon(activity.playPage.mMusicListView, 1); // the same path again
		assertEquals(2, activity.listPage.mMusicListView.getCount());
		assertEquals("b.wav", activity.listPage.mMusicListView.getItemPos(0).getName());
		assertEquals("a.wav", activity.listPage.mMusicListView.getItemPos(1).getName());

		ArrayList<MusicFile> stored = new ArrayList<MusicFile>();
		new DBMusicData().loadMusics(stored, activity);
		assertEquals(2, stored.size());
		assertEquals("b.wav", stored.get(0).getName());
		// b.wav was created with 62, stored as 62000 ms, which getTime shows as 1:02.
		assertEquals("1:02", stored.get(0).getTime());
		assertEquals("a.wav", stored.get(1).getName());
	}
}
