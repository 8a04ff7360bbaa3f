/*
 * Checks that the first options item reloads the music list. New files of 65 and 59 add one row
 * and a "Found 2 tracks" toast. With the media provider removed, the list empties and a no-music
 * toast shows.
 */
package com.valdelio.wifimusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class LoadMusicTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void loadMusicRebuildsTheListOrSaysNoneFound() throws Exception {
		TestApp.wav(folder.getRoot(), "a.wav", 61);
		MusicActivity activity = TestApp.start(folder.getRoot());
		assertEquals(1, activity.playPage.mMusicListView.getCount());
		TestApp.wav(folder.getRoot(), "b.wav", 65);
		TestApp.wav(folder.getRoot(), "c.wav", 59);
		shadowOf(activity).clickMenuItem(0);
		TestApp.run(100);
		// c.wav, created with 59, stays out, so there are two rows: a.wav, then b.wav.
		assertEquals(2, activity.playPage.mMusicListView.getCount());
		assertEquals("b.wav", activity.playPage.mMusicListView.getItemPos(1).getName());
		assertTrue(TestApp.toast("Found 2 tracks"));

		// Registering null takes away the "media" provider, so the next reload finds no store.
		ShadowContentResolver.registerProviderInternal("media", null);
		shadowOf(activity).clickMenuItem(0);
		TestApp.run(100);
		assertEquals(0, activity.playPage.mMusicListView.getCount());
		assertTrue(TestApp.toast("No music found"));
	}
}
