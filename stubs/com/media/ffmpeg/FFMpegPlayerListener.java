/*
 * Stand-in for the native FFmpeg decoder's callback: each decoded chunk, then a count of -1 at the
 * end of the file.
 */
package com.media.ffmpeg;

public interface FFMpegPlayerListener {
    void onDecode(byte[] data, int writecount);
}
