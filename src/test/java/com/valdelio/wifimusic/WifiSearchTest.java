/*
 * Robolectric test of speaker search. With the host field empty, the search button must find the
 * one speaker that answers and save its address. With the speaker paused, a search must end in a
 * "No speaker found" dialog whose positive button switches the app to local mode.
 */
package com.valdelio.wifimusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.valdelio.views.search.QMulSelList;
import com.valdelio.views.search.QMulSelitem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WifiSearchTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void theOneSpeakerThatAnswersIsTakenAndNoAnswerOffersLocalMode() throws Exception {
		MusicActivity activity = TestApp.start(folder.getRoot());
		// With the field empty, the address can only come from the search.
		activity.setPage.mHostIpEdit.setText("");
		activity.findViewById(R.id.bnSearch).performClick();
		assertTrue(TestApp.until(() -> TestApp.SPEAKER.equals(activity.setPage.getIp()), 10000));
		assertEquals(TestApp.SPEAKER, Utils.newInstance().getIP(activity));
		// Items keep the selection they are added with, one at a time or as a list.
		activity.setPage.SearchMenu.addItem(new QMulSelitem(TestApp.SPEAKER, false));
		assertEquals(TestApp.SPEAKER, activity.setPage.SearchMenu.getSelData());
		QMulSelList list = new QMulSelList(activity, null);
		list.AddItems(new ArrayList<QMulSelitem>(Arrays.asList(new QMulSelitem(TestApp.SPEAKER, false))));
		assertEquals("", list.getSeltionClient());

		// The speaker is paused so that no search gets an answer. The finally block resumes it
		// even when the wait fails, so it is not left paused.
		TestApp.speakerSignal("STOP");
		try {
			activity.setPage.mHostIpEdit.performClick();
			assertTrue(TestApp.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "No speaker found"
					.equals(TestApp.shadowTitle(ShadowAlertDialog.getLatestAlertDialog())), 10000));
		} finally {
			TestApp.speakerSignal("CONT");
		}
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.run(200);
		// true here goes with the "Mode: local" label checked next.
		assertTrue(activity.PlayerData.getMode());
		assertEquals("Mode: local", activity.setPage.bnModeSet.getText().toString());
	}
}
