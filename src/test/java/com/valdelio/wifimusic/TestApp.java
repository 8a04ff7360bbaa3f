package com.valdelio.wifimusic;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/** Helpers of the tests: test music, the main looper, the speaker stand-in's output. */
final class TestApp {
	static final String SPEAKER = System.getProperty("speaker.ip");

	/** A WAV file of the given length, 8 kHz mono, a quiet ramp. */
	static File wav(File folder, String name, int seconds) throws Exception {
		return wav(folder, name, seconds, null);
	}

	/** The same with an artist in its INFO list. */
	static File wav(File folder, String name, int seconds, String artist) throws Exception {
		AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
		byte[] data = new byte[8000 * seconds];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i % 16);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), format, data.length),
				AudioFileFormat.Type.WAVE, out);
		if (artist != null) {
			byte[] text = (artist + "\0").getBytes(StandardCharsets.UTF_8);
			int pad = text.length & 1;
			ByteBuffer list = ByteBuffer.allocate(20 + text.length + pad).order(ByteOrder.LITTLE_ENDIAN);
			list.put("LIST".getBytes()).putInt(12 + text.length + pad).put("INFO".getBytes());
			list.put("IART".getBytes()).putInt(text.length).put(text);
			out.write(list.array());
		}
		byte[] wav = out.toByteArray();
		ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN).putInt(4, wav.length - 8);
		File file = new File(folder, name);
		Files.write(file.toPath(), wav);
		return file;
	}

	/** Keeps the main looper and its clock moving with real time until done, for at most ms. */
	static boolean until(BooleanSupplier done, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
		return true;
	}

	/** Lets the app run for ms of real time. */
	static void run(long ms) throws InterruptedException {
		until(() -> false, ms);
	}

	/** What the speaker stand-in has printed. */
	static String speakerLog() {
		try {
			return new String(Files.readAllBytes(Paths.get(System.getProperty("speaker.log"))));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The lines the speaker printed after the first from lines. */
	static List<String> speakerLines(int from) {
		List<String> lines = Arrays.asList(speakerLog().split("\n"));
		return lines.subList(Math.min(from, lines.size()), lines.size());
	}

	/** Sends a signal (STOP, CONT, KILL) to the speaker stand-in. */
	static void speakerSignal(String signal) throws Exception {
		String pid = new String(Files.readAllBytes(Paths.get(System.getProperty("speaker.log"))
				.resolveSibling("speaker.pid"))).trim();
		new ProcessBuilder("kill", "-" + signal, pid).inheritIO().start().waitFor();
	}

	/** Starts the speaker stand-in again after a test has ended it. */
	static void restartSpeaker() throws Exception {
		new ProcessBuilder("bash", "stubs/testnet.sh", "speaker").inheritIO().start().waitFor();
	}

	/** The drawable resource a view shows as its background. */
	static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** The title of a dialog. */
	static String shadowTitle(android.app.Dialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	/** Whether a toast with this text was shown. */
	static boolean toast(String text) {
		return ShadowToast.showedToast(text);
	}

	/** Taps the add-to-playlist icon of a row of a music list. */
	static void tapRowIcon(ListView list, int position) {
		list.getAdapter().getView(position, null, list).findViewById(R.id.listitem).performClick();
	}

	/** Drags a seek bar to progress, as a user would. */
	static void seek(SeekBar bar, int progress) {
		bar.setProgress(progress);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	/** Switches to local mode with the Settings mode button. */
	static void localMode(MusicActivity activity) {
		activity.findViewById(R.id.cbMode).performClick();
	}

	/** Long-presses a row of a list, then taps the menu item at position in the dialog it opens. */
	static void longPressMenu(ListView list, int row, int position) {
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		GridView grid = (GridView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.gridview);
		grid.performItemClick(null, position, position);
	}

	/** Builds MusicActivity on the music of folder, pointed at the speaker. */
	static MusicActivity start(File folder) {
		AppStart.prepare(folder);
		MusicActivity activity = Robolectric.buildActivity(MusicActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}
}
