/*
 * Creates three tracks whose names or singers mention sky in different letter cases and opens the
 * search dialog from option menu item 1. It checks that the filter ignores case and matches by
 * name by default, or by singer when that radio button is checked. Clicking a result plays it, and
 * tapping its icon adds it to the playlist. The long-press Search entry brings back the same
 * dialog.
 */
package com.valdelio.wifimusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.RadioButton;

import com.valdelio.views.search.QMusicFileList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchDialogTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void typingFiltersByNameOrSingerAndAResultPlaysOrIsAdded() throws Exception {
		TestApp.wav(folder.getRoot(), "Blue Sky.wav", 61, "Anna");
		TestApp.wav(folder.getRoot(), "Red Sun.wav", 61, "Bob Sky");
		TestApp.wav(folder.getRoot(), "skyline.wav", 61, "Carl");
		MusicActivity activity = TestApp.start(folder.getRoot());
		TestApp.localMode(activity);
		shadowOf(activity).clickMenuItem(1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		QMusicFileList results = (QMusicFileList) dialog.findViewById(R.id.musicsearchlist);
		EditText key = (EditText) dialog.findViewById(R.id.etKey);

		key.setText("SKY");
		// By name, SKY matches Blue Sky and skyline but not Red Sun, whose Sky appears only in its
		// singer.
		assertEquals(2, results.getCount());
		assertEquals("Blue Sky.wav", results.getItemPos(0).getName());
		assertEquals("skyline.wav", results.getItemPos(1).getName());
		((RadioButton) dialog.findViewById(R.id.ssinger)).setChecked(true);
		// By singer only Bob Sky matches, so the single result is Red Sun.
		assertEquals(1, results.getCount());
		assertEquals("Bob Sky", results.getItemPos(0).getSinger());

		// Passes a null view to the click listener, which plays the result at position 0.
		results.performItemClick(null, 0, 0);
		TestApp.run(200);
		assertEquals("Playing: Red Sun.wav", activity.playPage.mMsgTextView.getText().toString());
		TestApp.tapRowIcon(results, 0);
		assertEquals("Red Sun.wav", activity.listPage.mMusicListView.getItemPos(0).getName());

		TestApp.longPressMenu(activity.playPage.mMusicListView, 0, 0); // the menu's Search
		// Reference equality shows the long-press Search reuses the existing dialog instead of
		// building a new one.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == dialog && dialog.isShowing());
	}
}
