/*
 * Drives the local-music screen. It binds the player buttons, seek bar and track list from the
 * activity's layout, and fills the list from the device's audio media store. It also serves as the
 * IMusicAction source that the player data object asks for its current, next and previous files.
 * Button clicks, list taps and menu choices first register this page as the current music action.
 * They then remove any queued copy of a UI message and post it to the player's handler, so
 * repeated taps leave one pending request. The player calls back through setPlayState and
 * proccessChange to update the play icon and seek bar.
 */
package com.valdelio.wifimusic;

import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valdelio.data.MusicFile;
import com.valdelio.musiclist.DBMusicData;
import com.valdelio.views.dialog.QMusicMenu;
import com.valdelio.views.dialog.QMusicSearch;
import com.valdelio.views.search.IListClick;
import com.valdelio.views.search.QMusicFileList;

import java.util.ArrayList;
import java.util.List;

public class PlayPage implements View.OnClickListener, IMusicAction {
	public TextView mMsgTextView;
	public QMusicFileList mMusicListView;
	public SeekBar mSeekBar;
	public Button mPlayButton;
	private Button mPreviousButton;
	private Button mNextButton;
	private Button mStopButton;
	private Button mModeButton;
	private ProgressBar  mProgressBar;
	public QMusicMenu MusicMenu;
	public QMusicSearch MusicSearch;
	
	/**
	 * List position saved by the long-click listener and used later by the menu actions
	 * playCurselect and addCurselectToList; it stays 0 until the first long click.
	 */
	public int lastLongClickPos;
	public int playMode;
	/**
	 * Last value passed to setPlayState, returned unchanged by getPlayState.
	 */
	boolean playState;	
	public MusicActivity actvity;
	
	/**
	 * initViews looks every view up by id in the activity, so the activity's content view must
	 * already hold them; it also reads actvity.mContentResolver and actvity.msg while loading the
	 * list.
	 */
	public PlayPage(MusicActivity actvity){
		this.actvity=actvity;
		initViews();
	}
	
	/**
	 * Scans at most 100 running tasks and returns true as soon as one task's top activity has the
	 * same class name as cls, logging each task's base package on the way.
	 */
	static boolean isActivityRunning(Context context,Class<?> cls) { 
        ActivityManager activityManager = (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> activities = activityManager.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo runningTaskInfo : activities) {
        	Log.v("123",runningTaskInfo.baseActivity.getPackageName());
            if (runningTaskInfo.topActivity.getClassName().equals(cls.getName())) {
            	Log.v("123","true");
                return true;
            }
        } 
        return false; 
    } 	
	
	/**
	 * Order matters: updateMode needs mModeButton, and loadAudioData needs mMusicListView,
	 * mPlayButton and mSeekBar already found. MusicMenu is created last, which works because the
	 * long-click listener only dereferences it when a click happens.
	 */
	private void initViews() {

		LinearLayout lyPlay = (LinearLayout) actvity.findViewById(R.id.playpage);
		lyPlay.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Metrics are re-read on every event so widthPixels follows rotation. On a
				// 1080-pixel-wide screen, x = 1075 exceeds 1070 and the touch is passed on, while
				// x = 500 is consumed.
				actvity.getWindowManager().getDefaultDisplay()
				.getMetrics(DM);
				// touches within 10px of the screen edges are not consumed
				if ( event.getX()<10 ||  ((DM.widthPixels-10)<event.getX())) return false;
				
				return true;
			}
		});
		mMsgTextView=(TextView) actvity.findViewById(R.id.tvmsg);
		mMusicListView = (QMusicFileList) actvity.findViewById(R.id.lvmusic);
		mSeekBar=(SeekBar) actvity.findViewById(R.id.musicprocess);
		mPreviousButton = (Button) actvity.findViewById(R.id.bnpre);
		mPlayButton = (Button) actvity.findViewById(R.id.bnplay);
		mNextButton = (Button) actvity.findViewById(R.id.bnnext);
		mStopButton = (Button) actvity.findViewById(R.id.bnstop);
		mModeButton = (Button) actvity.findViewById(R.id.bnmode);
		mProgressBar = (ProgressBar) actvity.findViewById(R.id.msgwait);
		// The persisted mode is loaded before updateMode picks the icon for it.
		playMode = Utils.newInstance().getPlayerMode(actvity);
		updateMode();

		mPreviousButton.setOnClickListener(this);
		mPlayButton.setOnClickListener(this);
		mNextButton.setOnClickListener(this);
		mStopButton.setOnClickListener(this);
		mModeButton.setOnClickListener(this);

		mMusicListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// The position is stored because the menu shown next acts on it only after
						// the user picks an item.
						lastLongClickPos = position;
						MusicMenu.show();
						return true;
					}
				});

		mMusicListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The row is selected before UI_CUR is posted because getCurFile reports
						// the selected row's file.
						mMusicListView.setSeltionItem(position);
						actvity.PlayerData.setMusicAction(PlayPage.this);
						// play
						actvity.PlayerData.hUICtrl
								.removeMessages(PlayerDataTCP.UI_CUR);
						actvity.PlayerData.hUICtrl
								.sendEmptyMessage(PlayerDataTCP.UI_CUR);
					}
				});
		// The list's own item callback adds the file to the playlist page and stores it through
		// DBMusicData; pos is mapped through getItemPos for both calls.
		mMusicListView.setListClick(new IListClick() {
			@Override
			public void onItemClick(int pos) {
				actvity.msg.showMessage(R.string.lbAddTo);
				actvity.listPage.addToList(mMusicListView.getItemPos(pos));
				new DBMusicData().saveMusic(mMusicListView.getItemPos(pos),actvity);
			}
		});
		
		// A seek is sent only when the user releases the thumb. Progress changes during a drag,
		// and those made by proccessChange, send nothing back to the player.
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {          
            public void onStopTrackingTouch(SeekBar seekBar) {
            	actvity.PlayerData.seektoPlay(seekBar.getProgress());  
            }  
              
            public void onStartTrackingTouch(SeekBar seekBar) {                   
            }  
              
            public void onProgressChanged(SeekBar seekBar, int progress,  
                    boolean fromUser) {
            }
        });

		loadAudioData();
		
		MusicMenu = new QMusicMenu(actvity);
		MusicSearch  = new QMusicSearch(PlayPage.this);
		// Menu positions 0, 1 and 2 map to search, add-to-list and play in onMenuItemClick.
		MusicMenu.setOnItemClickListener(new onMenuItemClick());
	}
	
	public void showProgressBar(boolean show) {
		// INVISIBLE rather than GONE keeps the bar's space, so the layout does not shift when it
		// appears.
		mProgressBar.setVisibility(show?View.VISIBLE:View.INVISIBLE);
	}
	
	/**
	 * Same effect as tapping the row that was last long-clicked.
	 */
	public void playCurselect() {
		mMusicListView.setSeltionItem(lastLongClickPos);
		actvity.PlayerData.setMusicAction(PlayPage.this);
		actvity.PlayerData.hUICtrl
				.removeMessages(PlayerDataTCP.UI_CUR);
		actvity.PlayerData.hUICtrl
				.sendEmptyMessage(PlayerDataTCP.UI_CUR);
	}
	
	public void addCurselectToList() {
		actvity.msg.showMessage(R.string.lbAddTo);
		actvity.listPage.addToList(mMusicListView.getItemPos(lastLongClickPos));
		new DBMusicData().saveMusic(mMusicListView.getItemPos(lastLongClickPos),actvity);
	}
	
	
	@Override
	public void onClick(View v) {
		if (v == mStopButton) {
			// Stop is sent only when no source is registered or this page is the source, so this
			// button does not stop playback started from another page.
			if ( (actvity.PlayerData.GetCurAction() == null)
					|| (actvity.PlayerData.GetCurAction() == this) ) {
				actvity.PlayerData.setMusicAction(this);
				// stop
				actvity.PlayerData.hUICtrl
						.removeMessages(PlayerDataTCP.UI_STOP);
				actvity.PlayerData.hUICtrl.sendEmptyMessage(PlayerDataTCP.UI_STOP);
			};
		} else if (v == mPlayButton) {
			// If another source (or none) is active, this page takes over and plays its selected
			// row with UI_CUR; if it is already the source, UI_PLAY is sent instead.
			if (actvity.PlayerData.GetCurAction() != this) {
				actvity.PlayerData.setMusicAction(this);
				// play
				actvity.PlayerData.hUICtrl
						.removeMessages(PlayerDataTCP.UI_CUR);
				actvity.PlayerData.hUICtrl.sendEmptyMessage(PlayerDataTCP.UI_CUR);
			} else {
				actvity.PlayerData.setMusicAction(this);
				// toggle pause
				actvity.PlayerData.hUICtrl
						.removeMessages(PlayerDataTCP.UI_PLAY);
				actvity.PlayerData.hUICtrl
						.sendEmptyMessage(PlayerDataTCP.UI_PLAY);
			}
		} else if (v == mPreviousButton) {
			actvity.PlayerData.setMusicAction(this);
			// previous
			actvity.PlayerData.hUICtrl
					.removeMessages(PlayerDataTCP.UI_PREV);
			actvity.PlayerData.hUICtrl.sendEmptyMessage(PlayerDataTCP.UI_PREV);
		} else if (v == mNextButton) {
			actvity.PlayerData.setMusicAction(this);
			// next
			actvity.PlayerData.hUICtrl
					.removeMessages(PlayerDataTCP.UI_NEXT);
			actvity.PlayerData.hUICtrl
					.sendEmptyMessage(PlayerDataTCP.UI_NEXT);
		} else if (v == mModeButton) {
			// Cycles 0 → 1 → 2 → 0; for example, from 2 it becomes (2+1)%3 = 0.
			playMode =	(playMode+1)%3;
			updateMode();
			// The array is indexed by playMode, so its order must match the mode numbering.
			actvity.msg.showMessage(new int[]{R.string.modeloop0,R.string.modesignel,R.string.modeloop1}[playMode]);
			Utils.newInstance().setPlayerMode(actvity,playMode);
		}
	}
	
	void updateMode() {
		int ico;
		// Any mode other than REPEATNONE or REPEATONE shows the repeat-all icon.
		if (playMode==PlayerDataTCP.REPEATNONE)ico = R.drawable.button_repeat_no;
		else
		if (playMode==PlayerDataTCP.REPEATONE) ico = R.drawable.button_repeat_one;
		else
			ico = R.drawable.button_repeat_all;
		mModeButton.setBackgroundResource(ico);
	}
	
	void loadAudioData() {
		// Queries every column of the external audio table with no filter or sort; a null cursor
		// takes the else branch.
		Cursor cursor = actvity.mContentResolver.query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
				null);
		ArrayList<MusicFile> mMusicFiles = new ArrayList<MusicFile>();
		mMusicFiles.clear();
		if (cursor != null) {
			// Play and seek are enabled only when the query returned a cursor; the else branch
			// leaves their state unchanged.
			mPlayButton.setEnabled(true);
			mSeekBar.setEnabled(true);
			// On an empty cursor moveToFirst leaves it after the last row, so the loop is skipped
			// and the message reports 0 files.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// DURATION is in milliseconds. A 59,000 ms track is skipped, and so is one of
				// exactly 60,000 ms, since the test is strict.
				long time = cursor.getLong(cursor
						.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
				// only tracks longer than one minute
				if (time > 60000) {
					String songName = cursor
							.getString(cursor
									.getColumnIndex(MediaStore.Audio.AudioColumns.DISPLAY_NAME));
					String path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
					String artist = cursor
							.getString(cursor
									.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
					mMusicFiles.add(new MusicFile(songName, path, artist, time));
				}
				cursor.moveToNext();
			}
			cursor.close();
			mMusicListView.clearAll();
			mMusicListView.AddItems(mMusicFiles);
			mMusicListView.setSeltionItem(0);
			actvity.msg.showMessage(actvity.getString(R.string.find_supported_files,
					mMusicListView.getCount()));
		} else {
			mMusicListView.clearAll();
			actvity.msg.showMessage(R.string.not_find_supported_files);
		}

	}

	@Override
	public String getCurFile() {
		// A null selection is turned into an empty string, so callers of this interface never
		// receive null.
		String str = mMusicListView.getSeltionFile();
		if (str == null)
			str = "";
		return str;
	}

	@Override
	public String getNextFile() {
		// The selection is moved before it is read, so the caller gets the new row and the list
		// highlight follows it.
		mMusicListView.selNextItem();
		String str = mMusicListView.getSeltionFile();
		if (str == null)
			str = "";
		return str;
	}
	
	@Override
	public boolean isLastFile() {
		// With 5 items, this is true only when the selected position is 4.
		return (mMusicListView.getCount()-1) == mMusicListView.getSeltionPos();
	}

	@Override
	public String getPreFile() {
		mMusicListView.selPreItem();
		String str = mMusicListView.getSeltionFile();
		if (str == null)
			str = "";
		return str;
	}

	@Override
	public void setPlayState(boolean play) {
		// The state is stored before the UI changes, so getPlayState reflects the call even while
		// the message is still pending.
		playState = play;
		if (play) {
			// STATE_CHANGE_PLAY_ON is sent only on entering the playing state. The button shows
			// pause while playing.
			actvity.hMsg.sendEmptyMessage(MusicActivity.STATE_CHANGE_PLAY_ON);
			mPlayButton.setBackgroundResource(R.drawable.button_pause);
		} else {
			mPlayButton.setBackgroundResource(R.drawable.button_play);
		}
	}

	@Override
	public boolean getPlayState() {
		return playState;
	}
	
	@Override
	public int getPlayMode() {
		return playMode;
	}

	@Override
	public void selNextItem() {
		// Moves the selection without returning a file, unlike getNextFile.
		mMusicListView.selNextItem(); 
	}

	@Override
	public void selPreItem() {		
		mMusicListView.selPreItem();
	}

	@Override
	public void proccessChange(int cur) {
		// cur is applied as-is; seektoPlay later sends back the same scale when the user drags.
		mSeekBar.setProgress(cur);
	}
	
	public void playMusicByPath(String curPath) {
		// selbyPath is tried at most getCount times. The first success registers this page, posts
		// UI_CUR and stops; an empty list posts nothing.
		for (int i=0;i<mMusicListView.getCount();i++) {
			if (  mMusicListView.selbyPath(curPath) ) {
				actvity.PlayerData.setMusicAction(PlayPage.this);
				actvity.PlayerData.hUICtrl
						.removeMessages(PlayerDataTCP.UI_CUR);
				actvity.PlayerData.hUICtrl
						.sendEmptyMessage(PlayerDataTCP.UI_CUR);
				break;
			}
		}
	}
	
	
	class onMenuItemClick implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The menu is closed before any action, so the search dialog does not open on top of
			// it.
			MusicMenu.close();	
			if (position==0) {
				MusicSearch.menuDialog.show();
			} else
			if (position==1) {	
				addCurselectToList();
			} else
			if (position==2) {
				playCurselect();
			}
		}
	}

	/**
	 * A single metrics buffer is reused by the touch listener and refilled on each event.
	 */
	DisplayMetrics DM = new DisplayMetrics();
	
}
