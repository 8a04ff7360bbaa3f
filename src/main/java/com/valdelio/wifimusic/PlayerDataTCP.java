/*
 * Drives music playback in one of two modes: a LocalPlayer, or a MusicPlayer that is given the
 * TConManage connection while UDP commands go to the device addresses held by the activity's
 * playerCtrl. Two Android handlers carry control. hPlayerCtrl receives decode and connection
 * events from MusicPlayer and TConManage. hUICtrl receives the UI_* commands and routes each one
 * to localModeHandle or wifiModeHandle, depending on localMode. The IMusicAction given to
 * setMusicAction supplies the playlist position, repeat mode and play state, and must be set
 * before messages arrive, because most handlers call it without a null check.
 */
package com.valdelio.wifimusic;

import android.os.Handler;
import android.os.Message;

import com.valdelio.udpserver.UDPSendPackage;
import com.valdelio.udpserver.UDPServer;
import com.valdelio.wifimusic.local.LocalPlayer;
import com.valdelio.wifimusic.media.MusicPlayer;
import com.valdelio.wifimusic.media.TConManage;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;

public class PlayerDataTCP {
    /**
     * Event codes that MusicPlayer and TConManage post to hPlayerCtrl; createPlayerHandler handles
     * all of them except DECODE_BREAK.
     */
    public static final int CONNECT_FAIL = 1;
    public static final int CONNECT_SUCC = 2;
    public static final int DECODE_START = 3;
    public static final int DECODE_POSITION = 4;
    public static final int DECODE_COMPLETE = 5;
    public static final int NETWORK_LOST = 8;
    public static final int DECODE_BREAK = 9;

    /**
     * Repeat modes, compared against musicAction.getPlayMode() when a track completes.
     */
    public static final int REPEATNONE = 0;
    public static final int REPEATONE = 1;
    public static final int REPEATALL = 2;

    /**
     * Commands handled by hUICtrl; UI_PHORUN and UI_PHOIDLE bracket a phone-busy period, during
     * which playback is paused and later resumed.
     */
    public static final int UI_PLAY = 19;
    public static final int UI_CUR = 20;
    public static final int UI_NEXT = 21;
    public static final int UI_PREV = 22;
    public static final int UI_STOP = 23;
    public static final int UI_PAUSE_RESUME = 24;

    public static final int UI_PHORUN = 25;
    public static final int UI_PHOIDLE = 26;

    /**
     * Built in the constructor with hPlayerCtrl, so its CONNECT_SUCC, CONNECT_FAIL and
     * NETWORK_LOST events land in createPlayerHandler; closed whenever wifi playback stops or the
     * mode changes.
     */
    public TConManage conManage = null;
    /**
     * Null until the first playMusicFile call, then replaced by a new MusicPlayer on every call;
     * its state (PLAY, PAUSE, STOP) selects the branch in each wifi-mode command.
     */
    public MusicPlayer mPlayer = null;
    public boolean localMode;
    MusicActivity activity;
    /**
     * Created lazily by setMode when local mode is switched on, and kept afterwards, so switching
     * back to local mode reuses the same instance.
     */
    LocalPlayer localPlayer=null;
    public Handler hUICtrl;
    public Handler hPlayerCtrl;
    private IMusicAction musicAction;
    /**
     * True between UI_PHORUN and UI_PHOIDLE; in local mode it makes play, previous, next and
     * current commands do nothing.
     */
    boolean phoRuning=false;
    /**
     * Records whether UI_PHORUN paused playback itself, so that UI_PHOIDLE resumes only playback
     * that it paused.
     */
    boolean lastState=false;
    /**
     * Forwards to an existing localPlayer; setMode also forwards when it creates one, so the two
     * calls may come in either order.
     */
    public void setMusicAction(IMusicAction musicAct) {
        musicAction = musicAct;
        if(localPlayer!=null)
        {
            localPlayer.setMusicAction(musicAction);
        }
    }

    public IMusicAction GetCurAction() {
        return musicAction;
    }

    /**
     * Both handlers are built before TConManage, which needs hPlayerCtrl. setMode runs last with
     * the saved mode; because localMode starts false, a saved mode of true finds no player to tear
     * down and only creates the LocalPlayer, at that point with a null musicAction until
     * setMusicAction is called.
     */
    public PlayerDataTCP(MusicActivity activity) {
        this.activity = activity;
        hPlayerCtrl = createPlayerHandler();
        hUICtrl = createUIHandler();
        TConManage.thread.start();
        conManage = new TConManage(hPlayerCtrl);
        setMode(Utils.newInstance().getPlayMode(activity));

    }


    public void playMusicFile(String file) {
        int i = 0;
        File f = new File(file);
        // Each missing file is replaced by musicAction.getNextFile(). Trace: i is checked as 0, 1,
        // 2, 3 and 4 before five replacements are fetched; if the fifth replacement is also
        // missing, the check 5 > 4 stops playback, so at most six paths are tried.
        while (!f.exists()) {
            if (i++ > 4) {
                MusicActivity.msg.showMessage(R.string.playing_is_end);
                // Removing before sending keeps at most one UI_STOP queued, even if several stop
                // paths fire together.
                hUICtrl.removeMessages(UI_STOP);
                hUICtrl.sendEmptyMessage(UI_STOP);
                return;
            }
            MusicActivity.msg.showMessageOther(file, R.string.lbFileError);
            file = musicAction.getNextFile();
            if (file == null) {
                MusicActivity.msg.showMessage(R.string.playing_is_end);
                hUICtrl.removeMessages(UI_STOP);
                hUICtrl.sendEmptyMessage(UI_STOP);
                return;
            }
            f = new File(file);
        }

        // Each MusicPlayer posts to hPlayerCtrl, so the old one is stopped before its replacement
        // starts reporting events.
        if (mPlayer != null) {
            mPlayer.stop();
        }
        mPlayer = new MusicPlayer(activity, hPlayerCtrl);
        mPlayer.setFilePath(file);

        mPlayer.setTCPConnection(conManage);
        mPlayer.prepare();
        if (mPlayer.play()) {
            // The play state becomes true only when the devices confirm the UDP command with
            // UDPDATA; a timeout or failure only reports the address that did not respond.
            Handler hSoundVol = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    String ip;
                    switch (msg.what) {
                        case UDPServer.UDPDATA://命令成功
                            activity.playerCtrl.sendSoundDefault();
                            musicAction.setPlayState(true);
                            break;
                        case UDPServer.UDPTIMEOUT:
                        case UDPServer.UDPFAIL:
                            if (msg.obj instanceof InetAddress)
                                ip = ((InetAddress) msg.obj).getHostAddress();
                            else
                                ip = "";
                            MusicActivity.msg.showMessageOther(ip, R.string.no_response);
                            break;
                    }
                }
            };
            activity.playPage.showProgressBar(false);
            //发送udp命令
            ArrayList<InetAddress> ips = (ArrayList<InetAddress>) activity.playerCtrl.ipMains.clone();
            // With no device address, the new player keeps running, but no UDP command is sent and
            // the play state is never set true.
            if (ips.size() == 0) {
                MusicActivity.msg.showMessageOther(R.string.lbDevIPError);
                return;
            }
            byte[] cmd = UDPServer.packageCmd(0);
            MusicActivity.udpServer.sendPackage(UDPSendPackage.ID_VOLM_PLAY, hSoundVol, cmd, 0, ips, 0);
        } else {
            MusicActivity.msg.showMessage(R.string.error);
        }
    }

    /**
     * Turns MusicPlayer and TConManage events into playlist and UI actions. DECODE_POSITION hands
     * arg1 to proccessChange, and CONNECT_SUCC is where the current file starts to play once a
     * connection is up.
     */
    private Handler createPlayerHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case DECODE_START:
                        activity.playPage.mMsgTextView.setText(activity.getString(R.string.playing_music, mPlayer.fileName));
                        break;
                    case DECODE_POSITION:
                        musicAction.proccessChange(msg.arg1);
                        break;
                    case DECODE_COMPLETE:
                        // Only a completion in state PLAY advances the list. REPEATALL always takes
                        // the next file, REPEATONE replays the current one, and REPEATNONE stops
                        // after the last file.
                        if (mPlayer.getState() == MusicPlayer.PLAY) {
                            // Trace: with REPEATNONE (0) and isLastFile() true, the message is
                            // shown and one UI_STOP is queued; with REPEATALL (2), the list wraps
                            // to whatever getNextFile returns.
                            if (musicAction.getPlayMode() == REPEATALL)
                                playMusicFile(musicAction.getNextFile());
                            else if (musicAction.getPlayMode() == REPEATONE)
                                playMusicFile(musicAction.getCurFile());
                            else if (!musicAction.isLastFile())
                                playMusicFile(musicAction.getNextFile());
                            else {
                                MusicActivity.msg.showMessageOther(R.string.playing_is_end);
                                hUICtrl.removeMessages(UI_STOP);
                                hUICtrl.sendEmptyMessage(UI_STOP);
                            }
                        }
                        break;
                    case CONNECT_FAIL:
                        MusicActivity.msg.showMessage(R.string.network_fail);
                        break;
                    case CONNECT_SUCC:
                        activity.setWifiOn(true);
                        playMusicFile(musicAction.getCurFile());
                        break;
                    // msg.obj is either null or the InetAddress that dropped; a known address is
                    // closed and removed from playerCtrl, and a return of 0 from removeIP queues a
                    // single UI_STOP.
                    case NETWORK_LOST:
                        activity.playPage.showProgressBar(false);
                        if (msg.obj != null) {
                            activity.PlayerData.conManage.close((InetAddress) msg.obj);
                            MusicActivity.msg.showMessageOther(((InetAddress) msg.obj).getHostAddress(), R.string.network_fail2);
                        } else
                            MusicActivity.msg.showMessageOther(R.string.network_fail2);

                        if (activity.playerCtrl.removeIP(msg.obj) == 0) {
                            hUICtrl.removeMessages(UI_STOP);
                            hUICtrl.sendEmptyMessage(UI_STOP);
                        }
                        break;
                }
            }
        };
    }

    public void setMode(boolean newMode) {
        // Teardown only runs when the mode actually changes. localMode is still assigned on every
        // call, and the local player is still prepared.
        if (localMode != newMode) {

            // Wifi playback counts as active when mPlayer exists and is not in STOP; stopping it
            // also closes the connections, turns wifi off in the activity and clears the play
            // state.
            if(mPlayer!=null&&mPlayer.getState()!=MusicPlayer.STOP)
            {

                mPlayer.stop();
                conManage.close();
                activity.setWifiOn(false);
                musicAction.setPlayState(false);
                activity.playerCtrl.stopPlay();
                //提示,播放模式改变
                MusicActivity.msg.showMessage(R.string.lbmodechange);
            }
            //如果本地播放器存在
            if (localPlayer != null) {
                if(localPlayer.isPlayerPlaying())
                {
                    //提示,播放模式改变
                    MusicActivity.msg.showMessage(R.string.lbmodechange);
                }
                localPlayer.stopPlayer();//不播放了
            }

        }
        localMode = newMode;

        //尝试重新建立播放器
        if (localMode) {
            // The existing LocalPlayer is kept across mode switches and only gets the current
            // musicAction again.
            if (localPlayer == null) {
                localPlayer = new LocalPlayer(activity);
            }
            localPlayer.setMusicAction(musicAction);
        }
    }

    public boolean getMode(){
        return localMode;
    }
    /**
     * hMsg is hUICtrl itself, used to re-post UI_PLAY after the selection moves. All playback goes
     * through mPlayer and conManage, and pause or resume depends on musicAction.getPlayState().
     */
    private void wifiModeHandle(Handler hMsg, Message msg)
    {
        switch (msg.what) {
            case UI_PHORUN:
                //是否应该保持播放状态
                if(mPlayer!=null&&mPlayer.getState()!=MusicPlayer.STOP)
                {
                    if(musicAction!=null&&musicAction.getPlayState())
                    {
                        hUICtrl.removeMessages(UI_PLAY);
                        hUICtrl.sendEmptyMessage(UI_PLAY);
                        lastState = true;
                    }
                }
                else {
                    lastState = false;
                }
                phoRuning = true;

                break;
            case UI_PHOIDLE:
                // Resumes only if UI_PHORUN paused playback and the player is still in state PAUSE.
                // Posting UI_PLAY after 2000 ms toggles it back on, because the play state is now
                // false. lastState stays set until that resume is posted.
                if(mPlayer!=null&&lastState&&mPlayer.getState()==MusicPlayer.PAUSE) {
                    hUICtrl.removeMessages(UI_PLAY);
                    hUICtrl.sendEmptyMessageDelayed(UI_PLAY, 2000);
                    lastState = false;
                }
                phoRuning = false;
                break;
            case UI_STOP:
                //当前播放完成 或者FF 或者 音柱关闭时候
                if (mPlayer != null) {
                    mPlayer.stop();
                    conManage.close();
                    activity.setWifiOn(false);
                }
                musicAction.setPlayState(false);
                activity.playerCtrl.stopPlay();

                break;
            case UI_PLAY:
                // From STOP, the address comes from the settings page and playerCtrl.initPlay is
                // called; the file itself starts later, through CONNECT_SUCC.
                if (mPlayer == null || mPlayer.getState() == MusicPlayer.STOP) {
                    conManage.setIPPort(activity.setPage.getIp());
                    activity.playerCtrl.initPlay();
                } else {//正在播放则发送命令后暂停，否则先获取声音，再播放
                    // Pausing waits for the device to confirm the UDP command (UDPDATA). UDPTIMEOUT
                    // and UDPFAIL only report the address that gave no response, and playback
                    // continues.
                    // Resuming sends the default sound first, then resumes locally.
                    if (musicAction.getPlayState()) {
                        Handler hSoundVol = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                String ip;
                                switch (msg.what) {
                                    case UDPServer.UDPDATA://命令成功
                                        mPlayer.pause();//先暂停
                                        musicAction.setPlayState(false);
                                        break;
                                    case UDPServer.UDPTIMEOUT:
                                    case UDPServer.UDPFAIL:
                                        if (msg.obj instanceof InetAddress)
                                            ip = ((InetAddress) msg.obj).getHostAddress();
                                        else
                                            ip = "";
                                        MusicActivity.msg.showMessageOther(ip, R.string.no_response);
                                        break;
                                }
                            }
                        };
                        ArrayList<InetAddress> ips = (ArrayList<InetAddress>) activity.playerCtrl.ipMains.clone();
                        //发送udp命令
                        byte[] cmd = UDPServer.packageCmd(0);
                        MusicActivity.udpServer.sendPackage(UDPSendPackage.ID_VOLM_PLAY, hSoundVol, cmd, 0, ips, 0);
                    }  else {
                        //先获取声音，再播放
                        activity.playerCtrl.sendSoundDefault();
                        mPlayer.resume();//再播放
                        musicAction.setPlayState(true);
                    }
                }

                break;
            case UI_PREV:
                // From STOP, only the selection moves, and UI_PLAY starts it. From PLAY or PAUSE,
                // the previous file is played at once; a paused player is resumed before it is
                // stopped.
                if (mPlayer == null || mPlayer.getState() == MusicPlayer.STOP) {
                    musicAction.selPreItem();
                    hMsg.sendEmptyMessage(UI_PLAY);
                } else if (mPlayer.getState() == MusicPlayer.PLAY) {
                    mPlayer.stop();
                    playMusicFile(musicAction.getPreFile());
                } else if (mPlayer.getState() == MusicPlayer.PAUSE) {
                    mPlayer.resume();
                    mPlayer.stop();
                    playMusicFile(musicAction.getPreFile());
                }
                break;
            case UI_NEXT:
                if (mPlayer == null || mPlayer.getState() == MusicPlayer.STOP) {
                    musicAction.selNextItem();
                    hMsg.sendEmptyMessage(UI_PLAY);
                } else if (mPlayer.getState() == MusicPlayer.PLAY) {
                    mPlayer.stop();
                    playMusicFile(musicAction.getNextFile());
                } else if (mPlayer.getState() == MusicPlayer.PAUSE) {
                    mPlayer.resume();
                    mPlayer.stop();
                    playMusicFile(musicAction.getNextFile());
                }
                break;
            case UI_CUR:

                // From STOP, the current selection is played through UI_PLAY without moving it;
                // otherwise the current file restarts from the beginning.
                if (mPlayer == null || mPlayer.getState() == MusicPlayer.STOP) {
                    hMsg.sendEmptyMessage(UI_PLAY);
                } else if (mPlayer.getState() == MusicPlayer.PLAY) {
                    mPlayer.stop();
                    playMusicFile(musicAction.getCurFile());
                } else if (mPlayer.getState() == MusicPlayer.PAUSE) {
                    mPlayer.resume();
                    mPlayer.stop();
                    playMusicFile(musicAction.getCurFile());
                }
                break;
        }
    }
    /**
     * Every command goes to localPlayer, which setMode guarantees exists while localMode is true.
     * UI_STOP is always obeyed, while play, previous, next and current are ignored while phoRuning
     * is set.
     */
    private void localModeHandle(Handler hMsg, Message msg)
    {
        switch (msg.what) {
            case UI_PHORUN:
                //是否应该保持播放状态
                if(localPlayer!=null&&localPlayer.state==MusicPlayer.PLAY)
                {
                    localPlayer.pausePlayer();
                    lastState = true;
                }
                phoRuning = true;

                break;
            case UI_PHOIDLE:
                if(localPlayer!=null&&lastState&&localPlayer.state==MusicPlayer.PAUSE) {
                    localPlayer.resumePlayer();
                }
                // Unlike wifi mode, lastState is cleared on every UI_PHOIDLE, whether or not a
                // resume happened.
                lastState = false;
                phoRuning = false;
                break;
            case UI_STOP:
                localPlayer.stopPlayer();
                break;
            case UI_PLAY:
                if(!phoRuning)localPlayer.playPlayer();
                break;
            case UI_PREV:
                if(!phoRuning)localPlayer.playPrePlayer();
                break;
            case UI_NEXT:
                if(!phoRuning)localPlayer.playNexPlayer();
                break;
            case UI_CUR:
                if(!phoRuning)localPlayer.playCurPlayer();
                break;
        }
    }
    private Handler createUIHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // localMode is read when each message is handled, so a message queued before a
                // mode change runs under the new mode.
                if (localMode) {//本地模式
                    localModeHandle(this, msg);
                } else {
                    wifiModeHandle(this, msg);
                }
            }
        };
    }

    /**
     * The position is passed on unchanged; in wifi mode with no player yet, the seek does nothing.
     */
    public void seektoPlay(int position){
        if(localMode){
            // localPlayer is non-null whenever localMode is true, because setMode creates it.
            localPlayer.seektoPlayer(position);
        }
        else
        {
            if (mPlayer != null) {
                mPlayer.seekTo(position);
            }
        }
    }
}
