/*
 * Stand-in for the native FFmpeg decoder's exception (the decoder is not served by any registry).
 */
package com.media.ffmpeg;

public class FFMpegException extends Exception {
    public FFMpegException(String message, Throwable cause) {
        super(message, cause);
    }
}
