/*
 * Builds the playlist page from MusicActivity views, loads stored music into a QMusicFileList, and
 * turns button, row and menu taps into messages on actvity.PlayerData.hUICtrl. As an IMusicAction
 * it answers file requests from the list selection, and it mirrors play state and progress into
 * the play button and seek bar. The play mode cycles through three values, is saved through Utils
 * and read back when the page is built. initViews runs from the constructor and looks up views by
 * id, so the activity's content must already hold them.
 */
package com.valdelio.wifimusic;

import android.util.DisplayMetrics;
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
import com.valdelio.views.dialog.QButtonDialog;
import com.valdelio.views.search.QMusicFileList;

import java.util.ArrayList;

/**
 * Playlist page. Before each request it posts to PlayerData.hUICtrl, it registers itself as the
 * current IMusicAction.
 */
public class ListPage implements View.OnClickListener ,  IMusicAction {
	
	public QButtonDialog musicMenu; 
	/**
	 * Reused on each touch; getMetrics refills it, so no new object is made per event.
	 */
	DisplayMetrics DM = new DisplayMetrics();	
	public  MusicActivity actvity;	
	
	/**
	 * Holds 0, 1 or 2 once the mode button has been pressed, and indexes the mode message array.
	 */
	public int playMode;
	public ListPage(MusicActivity act) {
		actvity = act;
		initViews();
	}
	/**
	 * Set only through setPlayState; the delete menu reads it to decide whether to restart
	 * playback.
	 */
	boolean playState;
	
	private void initViews() {
		
	LinearLayout lyPlay =	(LinearLayout)actvity.findViewById(R.id.playpage);
	// consume touches except near the left and right screen edges
	lyPlay.setOnTouchListener(new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v,MotionEvent event){
			// Refreshed per touch so the edge test uses the current screen width.
			actvity.getWindowManager().getDefaultDisplay().getMetrics(DM);
	    	// With a width of 720, x = 5 or x = 715 returns false and the touch passes on; x = 300
	    	// is consumed.
	    	if(event.getX()<10 || DM.widthPixels-10<event.getX()){
	    	return false;
	    	}
	    	return true;
		}
		}); 
		
		mMusicListView = (QMusicFileList) actvity.findViewById(R.id.musictimerlist);

		mSeekBar = (SeekBar) actvity.findViewById(R.id.musictimerprocess);
		mPreviousButton = (Button) actvity.findViewById(R.id.bntimerpre);
		mPlayButton = (Button) actvity.findViewById(R.id.bntimerplay);
		mNextButton = (Button) actvity.findViewById(R.id.bntimernext);
		mStopButton = (Button) actvity.findViewById(R.id.bntimerstop);
		mModeButton = (Button) actvity.findViewById(R.id.bntimermode);

		// The saved mode must be read before updateMode picks the button image.
		playMode = Utils.newInstance().getPlayerListMode(actvity);
		updateMode();
		
		mPreviousButton.setOnClickListener(this);
		mPlayButton.setOnClickListener(this);
		mNextButton.setOnClickListener(this);
		mStopButton.setOnClickListener(this);
		mModeButton.setOnClickListener(this); 
		
		mMusicListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				// The menu's own click reports the menu entry, not the row, so the row is kept
				// here for onMenuItemClick.
				lastLongClickPos = position;
				musicMenu.show();
				return true;
			}

			   
		});
		
		mMusicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The row is selected before the message is posted, so the selection is
						// already in place when hUICtrl handles it.
						mMusicListView.setSeltionItem(position);
						actvity.PlayerData.setMusicAction(ListPage.this); 
						
						// Removing any queued UI_CUR first collapses rapid taps into a single pending
						// message.
						actvity.PlayerData.hUICtrl.removeMessages(PlayerDataTCP.UI_CUR);
						actvity.PlayerData.hUICtrl.sendEmptyMessage(PlayerDataTCP.UI_CUR);
					}
				});
		
		mSeekBar
		.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeks only when the finger lifts, so dragging does not post one seek per step;
				// the raw progress value is passed on.
				actvity.PlayerData.seektoPlay(seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
		
		// Entry order matters: onMenuItemClick treats position 0 as remove and 1 as play.
		musicMenu = new QButtonDialog(actvity);
		musicMenu.setColCount(2);
		musicMenu.addMenu(actvity.getString(R.string.lbRemove), R.drawable.menu_delete);
		musicMenu.addMenu(actvity.getString(R.string.lbPlay), R.drawable.menu_bookmark_sync_export);
		musicMenu.setOnItemClickListener(new onMenuItemClick());
		
		loadAudioData();


	}
	/**
	 * Row index of the last long-press; it refers to the list as it stood when the menu opened.
	 */
	int lastLongClickPos;
/**
 * Adds to the view only; the database is not written here.
 */
public void addToList(MusicFile f){
	mMusicListView.AddItemCheck(f);
}	

	public QMusicFileList mMusicListView;
	class onMenuItemClick implements  AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			musicMenu.close();
			if(position == 0){
			// Compared before delItem, since removing the row may shift the selection position.
			boolean delPlay = (lastLongClickPos == mMusicListView.getSeltionPos());
			// The database entry is looked up through the row before the row is removed from the
			// view.
			new DBMusicData().delMusic(mMusicListView.getItemPos(lastLongClickPos), actvity);
			mMusicListView.delItem(lastLongClickPos);
			
			// the removed item was playing: start the next one
			if((delPlay == true)&&(getPlayState() == true)){

			
			actvity.PlayerData.setMusicAction(ListPage.this); 	
			actvity.PlayerData.hUICtrl.removeMessages(PlayerDataTCP.UI_CUR);
			actvity.PlayerData.hUICtrl.sendEmptyMessage(PlayerDataTCP.UI_CUR);
			}
		}else if (position == 1){
			// Plays the long-pressed row by the same steps as a plain row tap.
			mMusicListView.setSeltionItem(lastLongClickPos);
			actvity.PlayerData.setMusicAction(ListPage.this); 
			actvity.PlayerData.hUICtrl.removeMessages(PlayerDataTCP.UI_CUR);
			actvity.PlayerData.hUICtrl.sendEmptyMessage(PlayerDataTCP.UI_CUR);
		}
			

		}
	}

	public  Button mPlayButton;

	void loadAudioData() {
		// Loads into a fresh list; clearAll drops earlier rows so repeated loads do not duplicate
		// entries.
		ArrayList<MusicFile> mf = new ArrayList<MusicFile>();
		new DBMusicData().loadMusics(mf, actvity);
		
		mMusicListView.clearAll();
		
		mMusicListView.AddItems(mf);
		// The selection is reset to the first row after every reload.
		mMusicListView.setSeltionItem(0);

	}

	void updateMode() {
		// Any mode other than REPEATNONE or REPEATONE repeats all.
		int img=R.drawable.button_repeat_no;
		if(playMode == PlayerDataTCP.REPEATNONE)
			img = R.drawable.button_repeat_no;
		else if (playMode == PlayerDataTCP.REPEATONE)
			img = R.drawable.button_repeat_one;
		else 
			img = R.drawable.button_repeat_all;
		mModeButton.setBackgroundResource(img);
	
		
	}
	
	private Button mPreviousButton;
	private Button mNextButton;
	private Button mStopButton;
	private Button mModeButton;
	public SeekBar mSeekBar;

	private ProgressBar mProgressBar;
	public TextView mMsgTextView;

	@Override
	public void onClick(View v) {
		if (v == mStopButton) {
			// Stop is sent only when no source owns playback or this page does, so another
			// source's playback is left alone.
			if ((actvity.PlayerData.GetCurAction()== null)||(actvity.PlayerData.GetCurAction()==this)){		
			actvity.PlayerData.setMusicAction(this); 	
			actvity.PlayerData.hUICtrl.removeMessages(PlayerDataTCP.UI_STOP);
			actvity.PlayerData.hUICtrl.sendEmptyMessage(PlayerDataTCP.UI_STOP);
			}
		} else if (v == mPlayButton) {
			// Another owner: take over and send UI_CUR. Already the owner: send UI_PLAY instead.
			if (actvity.PlayerData.GetCurAction()!=this){
				actvity.PlayerData.setMusicAction(this); 	
				actvity.PlayerData.hUICtrl.removeMessages(PlayerDataTCP.UI_CUR);
				actvity.PlayerData.hUICtrl.sendEmptyMessage(PlayerDataTCP.UI_CUR);
			
			}else{
				actvity.PlayerData.setMusicAction(this);
			actvity.PlayerData.hUICtrl.removeMessages(PlayerDataTCP.UI_PLAY);
			actvity.PlayerData.hUICtrl.sendEmptyMessage(PlayerDataTCP.UI_PLAY);
		}
		}else if (v == mPreviousButton) {
			// Previous and next always take ownership, unlike stop.
			actvity.PlayerData.setMusicAction(this);
			actvity.PlayerData.hUICtrl.removeMessages(PlayerDataTCP.UI_PREV);
			actvity.PlayerData.hUICtrl.sendEmptyMessage(PlayerDataTCP.UI_PREV);
		} else if (v == mNextButton) {
			actvity.PlayerData.setMusicAction(this);
			actvity.PlayerData.hUICtrl.removeMessages(PlayerDataTCP.UI_NEXT);
			actvity.PlayerData.hUICtrl.sendEmptyMessage(PlayerDataTCP.UI_NEXT);
		} else if (v == mModeButton) {

			// Cycles 0, 1, 2, then back to 0; the same value picks the message from the array
			// below.
			playMode = (playMode+1)%3;
			updateMode();
			MusicActivity.msg.showMessage(new int[]{R.string.modeloop0,R.string.modesignel,R.string.modeloop1}[playMode]);
			// Saved so the next ListPage starts in this mode.
			Utils.newInstance().setPlayerListMode(actvity, playMode);

		}
	}

	@Override
	public String getCurFile() {
		// A null selection becomes an empty string, so callers always get a non-null value.
		String s = mMusicListView.getSeltionFile();
		if (s == null)
			s = "";
		return s;
	}
	@Override
	public String getNextFile() {
		// Calling this advances the selection, so each call moves one row forward before reading.
		mMusicListView.selNextItem();
		String s = mMusicListView.getSeltionFile();
		if (s == null)
			s = "";
		return s;
	}
	
	public boolean isLastFile(){
	// True when the selection is the last row; with an empty list this needs getSeltionPos to
	// equal -1.
	return	((mMusicListView.getCount()-1)==mMusicListView.getSeltionPos());
	
	}
	@Override
	public String getPreFile() {
		// Like getNextFile, this moves the selection back one row before reading.
		mMusicListView.selPreItem();
		String s = mMusicListView.getSeltionFile();
		if (s == null)
			s = "";
		return s;
	}

	@Override
	public void setPlayState(boolean playState) {
		// Stored first so getPlayState reflects the new value even while the button image is
		// changing.
		this.playState = playState;
		if(playState == true){
			// hMsg is sent STATE_CHANGE_LIST_ON only when playback starts.
			actvity.hMsg.sendEmptyMessage(MusicActivity.STATE_CHANGE_LIST_ON);
		mPlayButton.setBackgroundResource(R.drawable.button_pause);}
		else
			mPlayButton.setBackgroundResource(R.drawable.button_play);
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

		mMusicListView.selNextItem();
	}

	@Override
	public void selPreItem() {
		mMusicListView.selPreItem();
	}

	@Override
	public void proccessChange(int nCur) {

		// The value goes straight to the seek bar, which clamps it to its own range.
		mSeekBar.setProgress(nCur);
		
	}
	public void playList(){
		// An empty list does nothing; otherwise UI_CUR is sent after a 2000 ms delay.
		if(mMusicListView.getCount()>0){
			// Playback always restarts from the first row.
			mMusicListView.setSeltionItem(0);
			actvity.PlayerData.setMusicAction(ListPage.this); 	
			actvity.PlayerData.hUICtrl.removeMessages(PlayerDataTCP.UI_CUR);
			// Removing first leaves only one pending message when playList is called again before
			// the delay runs out.
			actvity.PlayerData.hUICtrl.sendEmptyMessageDelayed(PlayerDataTCP.UI_CUR,2000);
		}
	}
	
}
