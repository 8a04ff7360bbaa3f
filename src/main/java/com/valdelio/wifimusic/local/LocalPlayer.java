package com.valdelio.wifimusic.local;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valdelio.wifimusic.IMusicAction;
import com.valdelio.wifimusic.MusicActivity;
import com.valdelio.wifimusic.PlayerDataTCP;
import com.valdelio.wifimusic.R;
import com.valdelio.wifimusic.media.MusicPlayer;

import java.io.File;

/**
 * Plays local files through MediaPlayer. state is MusicPlayer's STOP when stopped, PAUSE when
 * paused and PLAY when playing. Progress goes to musicAction as a 0-100 percent.
 */
public class LocalPlayer {
	private final static int GETPLAYPOS = 1;
	MediaPlayer mPlayer;
	MusicActivity activity;
	public int state;
	private IMusicAction musicAction;

	public void setMusicAction(IMusicAction musicAct) {
		musicAction = musicAct;
	}


	public LocalPlayer(MusicActivity activity) {
		this.activity = activity;
		state = MusicPlayer.STOP;
	}

	/**
	 * Polls once a second while playing and reports position as a percent of duration, e.g. 45000
	 * ms of 180000 ms gives 25. Polling ends once playback stops, so every start or resume must
	 * post it again.
	 */
	Handler hflash = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GETPLAYPOS && mPlayer == null) {
				return;
			}

			if (mPlayer.isPlaying()) {
				if (mPlayer.isPlaying()) {
					musicAction.proccessChange(mPlayer.getCurrentPosition() * 100
							/ mPlayer.getDuration());

					hflash.sendEmptyMessageDelayed(GETPLAYPOS, 1000);
				}
			}
		}
	};

	public void playMusicFile(String filename) {
		File file = new File(filename);
		int cnt = 0;
		// A missing file is skipped by asking for the next one. Playback ends when the list runs
		// out, or after six missing names in a row (the given one plus five replacements).
		while (!file.exists()) {
			if (cnt++ > 4) {
				MusicActivity.msg.showMessage(R.string.playing_is_end);
				stopPlayer();
				return;
			} else {
				MusicActivity.msg.showMessageOther(filename, R.string.lbFileError);
				filename = musicAction.getNextFile();
				if (filename == null) {
					MusicActivity.msg.showMessage(R.string.playing_is_end);
					stopPlayer();
					return;
				}
				file=new File(filename);
			}
		}

		// The old player is stopped and released before its reference is replaced, and so is the
		// wake lock taken when it started.
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			activity.mWakeLock.release();
		}

		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(filename);
			mPlayer.prepare();
			mPlayer.setLooping(false);
			activity.playPage.mMsgTextView.setText(activity.getString(
					R.string.playing_music, file.getName()));
			musicAction.setPlayState(true);
			// REPEATALL always advances and REPEATONE repeats the current file. Any other mode advances
			// until the last file, then stops.
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (musicAction.getPlayMode() == PlayerDataTCP.REPEATALL) {
						playMusicFile(musicAction.getNextFile());
					} else if (musicAction.getPlayMode() == PlayerDataTCP.REPEATONE) {
						playMusicFile(musicAction.getCurFile());
					} else if (musicAction.isLastFile() == false) {
						playMusicFile(musicAction.getNextFile());
					} else {
						MusicActivity.msg.showMessageOther(R.string.playing_is_end);
						stopPlayer();
					}
				}
			});
			mPlayer.start();
			state = MusicPlayer.PLAY;
			activity.mWakeLock.acquire();
			hflash.sendEmptyMessageDelayed(GETPLAYPOS, 1000);
		} catch (Exception e) {
			Log.i("播放音乐", String.valueOf(e.getMessage()));
			// The player that failed is dropped, and playback ends.
			mPlayer.release();
			mPlayer = null;
			stopPlayer();
		}
	}

	public void stopPlayer() {
		activity.playPage.mMsgTextView.setText("");
		musicAction.setPlayState(false);
		state = MusicPlayer.STOP;
		if (mPlayer != null) {
			mPlayer.stop();
			activity.mWakeLock.release();
			mPlayer.release();
			mPlayer = null;
		}
	}

	public boolean isPlayerPlaying() {
		// state PLAY counts as playing even when the MediaPlayer itself does not report playing.
		return mPlayer == null ? false : mPlayer.isPlaying() || state==MusicPlayer.PLAY;
	}

	public void pausePlayer() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
			state = MusicPlayer.PAUSE;
			musicAction.setPlayState(false);
		}
	}

	public void resumePlayer() {
		if (mPlayer != null) {
			mPlayer.start();
			state = MusicPlayer.PLAY;
			musicAction.setPlayState(true);
			hflash.sendEmptyMessageDelayed(GETPLAYPOS, 1000);
		}
	}

	/**
	 * pos is a percent, e.g. 30 of a 200000 ms track seeks to 60000 ms. Ignored unless playing.
	 */
	public void seektoPlayer(int pos)// 0-100
	{
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.seekTo(mPlayer.getDuration() * pos / 100);
		}
	}

	public void playNexPlayer() {
		playMusicFile(musicAction.getNextFile());
	}

	public void playCurPlayer() {
		playMusicFile(musicAction.getCurFile());
	}

	public void playPrePlayer() {
		playMusicFile(musicAction.getPreFile());
	}

	/**
	 * With no player or state STOP, this starts the current file. Otherwise it toggles pause and
	 * resume by musicAction's play state.
	 */
	public void playPlayer() {
		if (mPlayer == null || state == MusicPlayer.STOP) // ->play
		{
			playCurPlayer();
		} else
		// ->pause / resume
		{
			if (musicAction.getPlayState()) {
				pausePlayer();
			} else {
				resumePlayer();
			}
		}
	}

}
