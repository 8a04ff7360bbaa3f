package com.valdelio.wifimusic;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/** Test music: WAV files of a given length, 8 kHz mono, a quiet ramp. */
final class Music {
	static File wav(File folder, String name, int seconds) throws Exception {
		AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
		byte[] data = new byte[8000 * seconds];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i % 16);
		File file = new File(folder, name);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), format, data.length),
				AudioFileFormat.Type.WAVE, file);
		return file;
	}
}
