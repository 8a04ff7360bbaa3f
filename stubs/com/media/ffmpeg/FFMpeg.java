/*
 * Stand-in for the native FFmpeg library's entry class: the native library is not served by any
 * registry, so this checks that the Java sound decoders that FFMpegPlayer uses instead are there.
 */
package com.media.ffmpeg;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

public class FFMpeg {
    public FFMpeg() throws FFMpegException {
        AudioFileFormat.Type[] types = AudioSystem.getAudioFileTypes();
        if (types.length == 0) {
            throw new FFMpegException("no audio decoder", null);
        }
    }
}
