/*
 * Builds a three-track playlist and drives it from the playlist page. It uses the long-press
 * menu's Play and Remove, then the next, previous, play and stop buttons. After each step it
 * checks the play page's title line, the list count and what DBMusicData has stored. Each action
 * is followed by TestApp.run, so posted work lands before the asserts.
 */
package com.valdelio.wifimusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valdelio.data.MusicFile;
import com.valdelio.musiclist.DBMusicData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlaylistPageTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The play page's status line shows Playing: and the file name while a track plays, and it is
	 * empty after stop.
	 */
	private static String title(MusicActivity activity) {
		return activity.playPage.mMsgTextView.getText().toString();
	}

	@Test
	public void longPressRemoveAndPlayAndTheControlsOfThePlaylist() throws Exception {
		// Each track lasts 61 seconds, so none ends on its own during the test.
		for (String name : new String[] { "a.wav", "b.wav", "c.wav" })
			TestApp.wav(folder.getRoot(), name, 61);
		MusicActivity activity = TestApp.start(folder.getRoot());
		TestApp.localMode(activity);
		// Tapping each row's icon adds a, b and c to the playlist in that order, so positions 0, 1
		// and 2 hold a, b and c.
		for (int i = 0; i < 3; i++)
			TestApp.tapRowIcon(activity.playPage.mMusicListView, i);
		// In the long-press menu grid, position 0 removes the row and position 1 plays it.
		ListPage list = activity.listPage;

		TestApp.longPressMenu(list.mMusicListView, 1, 1); // Play b
		TestApp.run(100);
		assertEquals("Playing: b.wav", title(activity));
		TestApp.longPressMenu(list.mMusicListView, 1, 0); // Remove the playing b: c follows
		TestApp.run(100);
		assertEquals(2, list.mMusicListView.getCount());
		assertEquals("Playing: c.wav", title(activity));
		// Reloads the playlist from the database to show the removal was stored: a and c remain,
		// with c at index 1.
		ArrayList<MusicFile> stored = new ArrayList<MusicFile>();
		new DBMusicData().loadMusics(stored, activity);
		assertEquals(2, stored.size());
		assertEquals("c.wav", stored.get(1).getName());

		activity.findViewById(R.id.bntimernext).performClick(); // wraps to a
		TestApp.run(100);
		assertEquals("Playing: a.wav", title(activity));
		activity.findViewById(R.id.bntimerpre).performClick(); // wraps to c
		TestApp.run(100);
		assertEquals("Playing: c.wav", title(activity));
		activity.findViewById(R.id.bntimerplay).performClick(); // pause
		TestApp.run(100);
		// Pause keeps the current track but clears the play state and puts the button back on the
		// play drawable.
		assertEquals(false, list.getPlayState());
		assertEquals(R.drawable.button_play, TestApp.background(list.mPlayButton));
		activity.findViewById(R.id.bntimerplay).performClick(); // resume
		TestApp.run(100);
		assertTrue(list.getPlayState());
		activity.findViewById(R.id.bntimerstop).performClick();
		TestApp.run(100);
		assertEquals(false, list.getPlayState());
		// Stop leaves the status line as an empty string.
		assertEquals("", title(activity));
	}
}
