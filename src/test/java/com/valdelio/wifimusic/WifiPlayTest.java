/*
 * Robolectric tests of playback through the Wi-Fi speaker. The first test taps a track and follows
 * it on the lines the speaker prints, from the opening commands to the end-of-list toast. The
 * second test drives MusicPlayer directly with a file too short to have a duration and checks,
 * through its handler's messages, that decoding still ends.
 */
package com.valdelio.wifimusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valdelio.wifimusic.media.MusicPlayer;
import com.valdelio.wifimusic.media.TConManage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

@RunWith(RobolectricTestRunner.class)
public class WifiPlayTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aTappedTrackIsStreamedWholeToTheSpeakerThenPlaybackEnds() throws Exception {
		TestApp.wav(folder.getRoot(), "a.wav", 61);
		MusicActivity activity = TestApp.start(folder.getRoot());
		PlayPage page = activity.playPage;
		activity.findViewById(R.id.bnmode).performClick(); // repeat one -> repeat all
		activity.findViewById(R.id.bnmode).performClick(); // -> no repeat
		// Every later check skips the lines the speaker printed before this point, so only this
		// playback is looked at.
		int from = TestApp.speakerLines(0).size();
		page.mMusicListView.performItemClick(null, 0, 0);

		// The volume of 30 coming back marks the end of the opening. Before it, the speaker must
		// have been muted to 0, told the rate and started, in that order.
		assertTrue(TestApp.until(() -> TestApp.speakerLines(from).contains("volume 30"), 10000));
		List<String> start = TestApp.speakerLines(from).subList(0, 3);
		assertEquals(Arrays.asList("volume 0", "command SOUND LRCLK 44100", "command SOUND START"), start);
		assertEquals("Playing: a.wav", page.mMsgTextView.getText().toString());
		assertEquals(R.drawable.button_pause, TestApp.background(page.mPlayButton));
		assertTrue(TestApp.until(() -> page.mSeekBar.getProgress() > 0, 5000));

		// The speaker takes the stream at its real-time rate, so a 61-second track uses most of
		// this 90-second wait.
		assertTrue(TestApp.until(() -> String.join("\n", TestApp.speakerLines(from)).contains("closed after"), 90000));
		Matcher m = Pattern.compile("closed after (\\d+) bytes").matcher(String.join("\n", TestApp.speakerLines(from)));
		assertTrue(m.find());
		// 61 × 44100 × 4 = 10,760,400 bytes is 61 seconds of 16-bit stereo at 44100 Hz. The
		// tolerance of 17,640 bytes is a tenth of a second.
		assertEquals(61 * 44100 * 4, Long.parseLong(m.group(1)), 44100 * 4 / 10);
		assertTrue(TestApp.speakerLines(from).contains("command SOUND STOP"));
		// With no repeat, the end of the only track ends the list.
		assertTrue(TestApp.toast("End of the list"));
	}

	@Test
	public void aTrackTheDecoderGivesNoDurationIsStreamedToItsEnd() throws Exception {
		File file = new File(folder.getRoot(), "click.wav"); // under 1 ms
		// Seven one-byte frames at 8000 Hz last 0.875 ms, which is 0 in whole milliseconds.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[7]),
				new AudioFormat(8000, 8, 1, true, false), 7), AudioFileFormat.Type.WAVE, file);
		List<Integer> posted = new CopyOnWriteArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				posted.add(msg.what);
			}
		};
		MusicPlayer player = new MusicPlayer(null, handler);
		player.setFilePath(file.getPath());
		player.setTCPConnection(new TConManage(handler));
		player.prepare();
		assertTrue(player.play());
		assertTrue(TestApp.until(() -> posted.contains(PlayerDataTCP.DECODE_COMPLETE), 5000));
		assertFalse(posted.contains(PlayerDataTCP.NETWORK_LOST));
	}
}
