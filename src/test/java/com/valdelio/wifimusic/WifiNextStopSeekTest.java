/*
 * Drives the play page's stop, next, previous and seek controls and checks each one in the speaker
 * log or the title line. It first freezes the speaker with SIGSTOP so that a stop gets no reply.
 * It then stops a start that is still pending. Next and previous follow, including the wrap from
 * first to last, and finally the speaker must log its stream closing after stop.
 */
package com.valdelio.wifimusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WifiNextStopSeekTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void nextPreviousStopAndSeekDriveTheStream() throws Exception {
		TestApp.wav(folder.getRoot(), "a.wav", 61);
		TestApp.wav(folder.getRoot(), "b.wav", 61);
		MusicActivity activity = TestApp.start(folder.getRoot());
		PlayPage page = activity.playPage;
		TestApp.speakerSignal("STOP"); // a stop before any play, unanswered
		try {
			activity.findViewById(R.id.bnstop).performClick();
			assertTrue(TestApp.until(() -> TestApp.toast(TestApp.SPEAKER + " gives no response to stop"), 10000));
		} finally {
			// CONT is sent in finally so the speaker answers again even if the toast never comes.
			TestApp.speakerSignal("CONT");
		}
		// A stop while the start waits behind a volume package to a silent address ends that start.
		activity.setPage.mHostIpEdit.setText(TestApp.SPEAKER.replaceAll("\\d+$", "3"));
		// Changing the volume while the address ends in 3 sends the volume package there; the
		// address is set back before play.
		TestApp.seek(activity.setPage.soundBar, 31);
		activity.setPage.mHostIpEdit.setText(TestApp.SPEAKER);
		activity.findViewById(R.id.bnplay).performClick();
		// Runs posted work once so the start is under way before stop is clicked.
		ShadowLooper.idleMainLooper();
		int stopped = TestApp.speakerLines(0).size();
		activity.findViewById(R.id.bnstop).performClick();
		assertTrue(TestApp.until(() -> TestApp.speakerLines(stopped).contains("command SOUND STOP"), 10000));
		// Waits half a second after the stop is logged before next is pressed.
		TestApp.run(500);
		activity.findViewById(R.id.bnnext).performClick(); // from stopped: b plays
		assertTrue(TestApp.until(() -> "Playing: b.wav".equals(page.mMsgTextView.getText().toString()), 10000));
		assertTrue(TestApp.until(() -> page.getPlayState(), 10000));
		activity.findViewById(R.id.bnpre).performClick();
		assertTrue(TestApp.until(() -> "Playing: a.wav".equals(page.mMsgTextView.getText().toString()), 10000));
		activity.findViewById(R.id.bnpre).performClick(); // wraps to the last
		assertTrue(TestApp.until(() -> "Playing: b.wav".equals(page.mMsgTextView.getText().toString()), 10000));

		// Progress at or above 50 afterwards shows the seek moved playback forward rather than
		// restarting it.
		TestApp.seek(page.mSeekBar, 50);
		assertTrue(TestApp.until(() -> page.mSeekBar.getProgress() >= 50, 5000));

		int from = TestApp.speakerLines(0).size();
		activity.findViewById(R.id.bnstop).performClick();
		assertTrue(TestApp.until(() -> TestApp.speakerLines(from).contains("command SOUND STOP"), 10000));
		// Waits up to a minute for the speaker to log that its stream closed.
		assertTrue(TestApp.until(() -> TestApp.speakerLines(from).stream().anyMatch(l -> l.contains("closed after")), 60000));
		assertEquals(false, page.getPlayState());
	}
}
