/*
 * Filters the play page's current music list into a dialog by a typed key. The key is matched
 * without regard to case against the song name or the singer, depending on the radio button. Every
 * text edit and every radio change reruns startSearch, which empties the result list, fills it
 * without refreshing, then refreshes once. Tapping a result plays its path. The row icon callback
 * and addCurselectToList both add the song to the list page and save it through DBMusicData. The
 * long-click handler only records a position, which addCurselectToList later reads.
 */
package com.valdelio.views.dialog;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.valdelio.data.MusicFile;
import com.valdelio.musiclist.DBMusicData;
import com.valdelio.views.search.IListClick;
import com.valdelio.views.search.QMusicFileList;
import com.valdelio.wifimusic.MusicActivity;
import com.valdelio.wifimusic.PlayPage;
import com.valdelio.wifimusic.R;

import java.util.ArrayList;

public class QMusicSearch implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	public AlertDialog menuDialog;
	LinearLayout menuView;
	PlayPage playPage;
	QMusicFileList musics;
	EditText etkey;

	/**
	 * Position of the last long-pressed row in the result list. It stays 0 until the first long
	 * click.
	 */
	int lastLongClickPos;

	/**
	 * If the play page's list is null, the result list is left cleared and is not refreshed.
	 */
	public void startSearch() {
		musics.clearAll();
		ArrayList<MusicFile> musicData = playPage.mMusicListView.getDatas();
		if (musicData != null) {
			// An empty key matches every song, since contains("") is true, so clearing the field
			// shows the whole list.
			String key = etkey.getText().toString().toLowerCase();
			for (MusicFile mfile : musicData) {
				RadioGroup rg = (RadioGroup) menuView
						.findViewById(R.id.radioGroup);
				// Any checked id other than sname, including no selection, filters by singer
				// instead.
				if (rg.getCheckedRadioButtonId() == R.id.sname) {
					if (mfile.getName().toLowerCase().contains(key)) {
						musics.AddItemWithoutUpdate(mfile);
					}
				} else {
					if (mfile.getSinger().toLowerCase().contains(key)) {
						musics.AddItemWithoutUpdate(mfile);
					}
				}
			}
			// A single notify after the loop repaints once instead of once per match.
			musics.updateData();
		}
	}

	public QMusicSearch(PlayPage _playPage) {
		playPage = _playPage;
		menuDialog = new AlertDialog.Builder(playPage.actvity).create();

		menuView = (LinearLayout) View.inflate(playPage.actvity,
				R.layout.searchmusic, null);
		menuDialog.setView(menuView);
		musics = (QMusicFileList) menuView.findViewById(R.id.musicsearchlist);
		etkey = (EditText) menuView.findViewById(R.id.etKey);

		RadioGroup rg = (RadioGroup) menuView.findViewById(R.id.radioGroup);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				startSearch();
			}
		});

		etkey.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				startSearch();
			}
		});

		musics.setOnItemClickListener(this);

		// 搜索添加列表
		musics.setOnItemLongClickListener(this);

		musics.setListClick(new IListClick() {

			@Override
			public void onItemClick(int pos) {
				MusicActivity.msg.showMessage(R.string.lbAddTo);
				// pos is the position tag the adapter put on the row, so it indexes the filtered
				// results, not the play page's list.
				playPage.actvity.listPage.addToList(musics.getItemPos(pos));

				new DBMusicData().saveMusic(musics.getItemPos(pos), playPage.actvity);
			}

		});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItemPos returns null for a position past the end, and then nothing is played.
		MusicFile mFile = musics.getItemPos(position);
		if (mFile != null) {
			musics.setSeltionItem(position);
			playPage.playMusicByPath(mFile.getPath());
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		lastLongClickPos = position;
		// Returning false leaves the long press unconsumed, so other long-press handling still
		// runs after the position is recorded.
		return false;
	}

	public void addCurselectToList() {
		MusicActivity.msg.showMessage(R.string.lbAddTo);
		playPage.actvity.listPage.addToList(musics.getItemPos(lastLongClickPos));

		new DBMusicData().saveMusic(musics.getItemPos(lastLongClickPos), playPage.actvity);

	}
}
