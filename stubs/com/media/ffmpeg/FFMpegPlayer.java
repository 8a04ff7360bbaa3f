/*
 * Stand-in for the native FFmpeg player, which no registry serves: it decodes WAV, AIFF and AU
 * files with javax.sound.sampled to 16-bit little-endian PCM at the rate and channels set, and a
 * decoding thread hands each chunk to the listener, then a count of -1 at the end.
 */
package com.media.ffmpeg;

import java.io.File;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class FFMpegPlayer {
    private static final int CHUNK = 4096;

    private volatile FFMpegPlayerListener listener;
    private int channels = 2;
    private int rate = 44100;
    private String path;
    private int duration;
    private AudioInputStream stream;
    private boolean paused;
    private boolean stopped;
    private int seekPercent = -1;

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public void setReSampleRate(int rate) {
        this.rate = rate;
    }

    public void setListener(FFMpegPlayerListener listener) {
        this.listener = listener;
    }

    public void setDataSource(String path) {
        this.path = path;
    }

    /** Opens the file and reads its duration. */
    public void prepare() throws FFMpegException {
        try {
            AudioInputStream in = AudioSystem.getAudioInputStream(new File(path));
            AudioFormat f = in.getFormat();
            duration = (int) (in.getFrameLength() * 1000 / f.getFrameRate());
            in.close();
            stream = open(0);
        } catch (Exception e) {
            throw new FFMpegException("cannot decode " + path, e);
        }
    }

    /** The file decoded to the output format, from percent of its length on. */
    private AudioInputStream open(int percent) throws Exception {
        AudioInputStream in = AudioSystem.getAudioInputStream(new File(path));
        AudioFormat f = in.getFormat();
        AudioFormat pcm = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, f.getSampleRate(), 16,
                f.getChannels(), f.getChannels() * 2, f.getSampleRate(), false);
        AudioInputStream out = AudioSystem.getAudioInputStream(pcm, in);
        AudioFormat target = new AudioFormat(rate, 16, channels, true, false);
        if (!target.matches(pcm)) {
            out = AudioSystem.getAudioInputStream(target, out);
        }
        long skip = (long) getBytePerSec() * duration / 1000 * percent / 100;
        skip -= skip % (channels * 2);
        while (skip > 0) {
            long n = out.skip(skip);
            if (n <= 0) {
                break;
            }
            skip -= n;
        }
        return out;
    }

    public int getDuration() {
        return duration;
    }

    public int getBytePerSec() {
        return rate * channels * 2;
    }

    public synchronized void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                decode();
            }
        }, "ffmpeg decode").start();
    }

    private void decode() {
        byte[] buf = new byte[CHUNK];
        try {
            while (true) {
                synchronized (this) {
                    while (paused && !stopped) {
                        wait();
                    }
                    if (stopped) {
                        break;
                    }
                    if (seekPercent >= 0) {
                        stream.close();
                        stream = open(seekPercent);
                        seekPercent = -1;
                    }
                }
                int n = stream.read(buf, 0, buf.length);
                FFMpegPlayerListener l = listener;
                if (l == null) {
                    break;
                }
                if (n < 0) {
                    l.onDecode(buf, -1);
                    break;
                }
                l.onDecode(buf, n);
            }
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Moves the decoding to percent of the file. */
    public synchronized void seekTo(int percent) {
        seekPercent = percent;
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
        notifyAll();
    }

    public synchronized void stop() {
        stopped = true;
        notifyAll();
    }
}
