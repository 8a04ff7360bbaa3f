/*
 * Decodes one audio file with FFMpegPlayer, resampled to 44100 Hz in two channels, and streams
 * each decoded chunk to a TConManage while reporting playback events to hPlayerCtrl. The expected
 * call order is setFilePath and setTCPConnection, then prepare, then play, with pause, resume,
 * seekTo and stop afterwards. The decoder's listener shares state, canTransmit, position and
 * stopFinally with the synchronized control methods. stop() and the listener complete a handshake:
 * stop sets STOP, and the next chunk detaches the listener, posts DECODE_BREAK and sets
 * stopFinally, which stop polls for.
 */
package com.valdelio.wifimusic.media;

import android.os.Handler;
import android.util.Log;

import com.valdelio.wifimusic.MusicActivity;
import com.valdelio.wifimusic.PlayerDataTCP;
import com.media.ffmpeg.FFMpegPlayer;
import com.media.ffmpeg.FFMpegPlayerListener;

import java.io.File;

public class MusicPlayer {

    private final static String TAG = "Player";

    public final static int STOP = 0;
    public final static int PREPARE = 1;
    public final static int PAUSE = 2;
    public final static int PLAY = 3;
    /**
     * The states are also compared by order: play accepts PREPARE, PAUSE or PLAY (state >=
     * PREPARE), and stop treats PAUSE and PLAY alike (st >= PAUSE). The numeric order of the
     * constants therefore matters. The field is volatile because the decode listener reads it
     * without the lock.
     */
    private volatile int state = STOP;

    public static final int START_WITH_POSTION = 1;
    public static final int START_WITH_PROGRESS = 2;

    private TConManage connection;

    /** 播放列表出错处理 */
    public final static int RESULT_OK = 4;
    public final static int RESULT_INNER_EXCEPTION = 3;
    public final static int RESULT_STOP_WITH_NETWORK_ERROR = 2;
    public final static int RESULT_STOP_WITH_MANUAL = 1;
    /** 播放错误处理 */
    public static final int STOP_WITH_MANUAL = 1;
    public static final int STOP_WITH_NETWORK_ERROR = 2;
    /**
     * This is true only when prepare finished without an exception. Otherwise play returns false,
     * and seekTo, pause and resume do nothing.
     */
    private boolean playerPrepared;

    private int sendResult;

    /**
     * Messages sent here, named in PlayerDataTCP: DECODE_START, DECODE_POSITION (arg1 percent),
     * DECODE_COMPLETE at the end of the stream, NETWORK_LOST on a send failure, and DECODE_BREAK
     * once decoding stopped after stop().
     */
    private Handler hPlayerCtrl;

    public String musicFile;
    public String fileName;
    private int duration; // 毫秒

    private long position; // 已发送的字节数
    private int progress; // 播放进度百分比 ( 0% - 100% )
    private int lastProgress;

    public boolean sceenClr;

    private int bytePerSec;


    /**
     * Cleared by a send exception or by stop. Decoding goes on, but later chunks are dropped
     * instead of being sent.
     */
    private boolean canTransmit;
    private volatile boolean stopFinally;

    MusicActivity mct;
    int cnt = 0;

    public MusicPlayer(MusicActivity context, Handler handler) {
        super();
        hPlayerCtrl = handler;
        mct = context;
    }


    private FFMpegPlayer ffmpegPlayer;

    public void setFilePath(String path) {
        musicFile = path;
        File f = new File(path);
        fileName = f.getName();
    }

    public void reStart() {
    }

    public synchronized int getState() {
        return state;
    }

    /**
     * Resets the per-track counters before the decoder is built. Any exception is printed and
     * swallowed, which leaves playerPrepared false.
     */
    public synchronized void prepare() {
        this.state = PREPARE;
        this.position = 0;
        this.progress = 0;
        this.sendResult = 0;
        this.playerPrepared = false;
        this.canTransmit = true;
        try {
            ffmpegPlayer = new FFMpegPlayer();

            //This sets the number of output channels
            ffmpegPlayer.setChannels(2);

            //called back with each decoded chunk of audio
            ffmpegPlayer.setListener(new FFMpegPlayerListener() {
                @Override
                public void onDecode(byte[] data, int writecount) {

                    try {

                        // Checked before anything else, so a chunk that arrives after stop() is
                        // never sent; it only confirms the stop.
                        if (state == STOP) {
                            ffmpegPlayer.setListener(null);
                            hPlayerCtrl.sendEmptyMessage(PlayerDataTCP.DECODE_BREAK);
                            stopFinally = true;
                            return;
                        }

                        Log.v("123", Thread.currentThread().getName() + "  " + Thread.currentThread().getPriority());
                        // A writecount of -1 marks the end of the stream.
                        if (writecount == -1) {
                            hPlayerCtrl.sendEmptyMessage(PlayerDataTCP.DECODE_COMPLETE);
                            return;
                        }

                        if (canTransmit) {
                            if (sceenClr) {
                                sceenClr = false;
                            }

                            sendResult = connection.transmitData(data, 0, writecount);
                            //Send successful
                            if (sendResult == TConManage.COMPLETED_OK) {
                                // progress is position * 100 * 1000 / bytePerSec / duration. For
                                // example, 1,764,000 bytes at 176,400 B/s is 10 s, which is 5% of
                                // a 200,000 ms track. The long arithmetic keeps large byte counts
                                // from overflowing.
                                position += writecount;
                                // 计算进度
                                // A duration of 0 gives no percent, so progress stays 0.
                                progress = duration == 0 ? 0 : (int) (position * 100 * 1000L / bytePerSec / duration);
                                // Only a change in percent is posted, so a track produces at most
                                // about 101 DECODE_POSITION messages.
                                if (lastProgress != progress) {
                                    hPlayerCtrl.sendMessage(hPlayerCtrl.obtainMessage(PlayerDataTCP.DECODE_POSITION, progress, 0));
                                    lastProgress = progress;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any failure while sending posts NETWORK_LOST and stops transmission for
                        // the rest of this stream.
                        hPlayerCtrl.sendEmptyMessage(PlayerDataTCP.NETWORK_LOST);
                        canTransmit = false;
                    }
                }
            });

            ffmpegPlayer.setReSampleRate(44100);

            //Set the DataSource
            ffmpegPlayer.setDataSource(musicFile);
            //Now Prepare
            ffmpegPlayer.prepare();
            duration = ffmpegPlayer.getDuration();
            playerPrepared = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTCPConnection(TConManage tCPConnection) {
        connection = tCPConnection;
    }

    public synchronized boolean play() {
        if (!playerPrepared) {
            return false;
        }
        // The state check also lets play() run again from PAUSE or PLAY, which calls start() once
        // more.
        if (state >= PREPARE) {
            // Bytes per second is read before start(): the decoder's first chunk divides by it.
            bytePerSec = ffmpegPlayer.getBytePerSec();
            ffmpegPlayer.start();
            hPlayerCtrl.sendEmptyMessage(PlayerDataTCP.DECODE_START);
            state = PLAY;

            return true;
        } else {
            return false;
        }
    }

    /**
     * This is the inverse of the progress formula, so the next sent chunk continues from the new
     * percent. For example, 50 on a 200,000 ms track at 176,400 B/s gives position 0.5 * 200 *
     * 176,400 = 17,640,000.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        position = (long) (0.01 * progress * (duration / 1000f) * bytePerSec);
    }

    /**
     * Only works while playing. While paused or preparing, a seek is ignored.
     */
    public synchronized void seekTo(int progress) {
        if (state == PLAY && playerPrepared) {
            setProgress(progress);
            ffmpegPlayer.seekTo(progress);

        }
    }

    public synchronized void pause() {
        if (state == PLAY && playerPrepared) {
            ffmpegPlayer.pause();

            state = PAUSE;
        }
    }

    public synchronized void resume() {
        if (state == PAUSE && playerPrepared) {
            ffmpegPlayer.resume();
            state = PLAY;
        }
    }

    public synchronized void stop() {

        // The previous state is captured before it is overwritten, because it decides whether to
        // wait and whether to stop the decoder.
        int st = state;

        state = STOP;

        // With transmission off, no chunk is sent while stop waits for the listener to confirm.
        canTransmit = false;

        this.stopFinally = false;
        if (st == PLAY) {

            // 等待解码回调确认已停止，最多约2秒
            for (int i = 0; i < 40; i++) {

                if (this.stopFinally)
                {
                    ffmpegPlayer.stop(); break;
                }
                else {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                // A further 100 ms wait follows every stop from PLAY, whether or not the listener
                // confirmed.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // A paused decoder hands over no chunk to confirm the stop, and one that did not confirm in
        // time is waited for no longer: both are stopped here.
        if (st >= PAUSE && !this.stopFinally) {
            ffmpegPlayer.stop();
        }
    }

}
