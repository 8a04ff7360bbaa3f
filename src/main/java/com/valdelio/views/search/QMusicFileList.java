/*
 * A ListView that holds music files in mData, the same list object MusicListAdapter renders, and
 * keeps one selected index in the adapter, with -1 meaning none. Methods that touch the list are
 * synchronized on this view. The WithoutUpdate variants let a caller add many items and then call
 * updateData once. The selection helpers clamp positions into range, and next/previous wrap around
 * at the ends. getDatas returns the live list, not a copy.
 */
package com.valdelio.views.search;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.valdelio.data.MusicFile;

import java.util.ArrayList;

public class QMusicFileList extends ListView {

	MusicListAdapter adapter;
	private ArrayList<MusicFile> mData = new ArrayList<MusicFile>();

	public QMusicFileList(Context context, AttributeSet attrs) {
		super(context, attrs);
		adapter = new MusicListAdapter(context, mData);
		this.setAdapter(adapter);
	}

	public synchronized int getSize() {
		return mData.size();
	}

	public void setListClick(IListClick iListClick) {
		adapter.setListClick(iListClick);
	}

	public synchronized void AddItemsWithoutUpdate(ArrayList<MusicFile> data) {
		for (int i = 0; i < data.size(); i++) {
			mData.add(data.get(i));
		}
	}

	public synchronized void AddItemWithoutUpdate(MusicFile data) {
		mData.add(data);
	}

	public synchronized void updateData() {
		adapter.notifyDataSetChanged();
	}

	public synchronized void AddItems(ArrayList<MusicFile> data) {
		for (int i = 0; i < data.size(); i++) {
			mData.add(data.get(i));
		}
		// The adapter counts the shared list, so this selects the new last row. For example, 3
		// items plus 2 added selects index 4.
		adapter.setSelectItem(adapter.getCount() - 1);
		adapter.notifyDataSetChanged();
	}

	public synchronized void delItem(int pos) {
		if (mData.size() == 0)
			return;
		// An out-of-range pos is ignored. The selection is only reset when the list becomes empty,
		// so it can point past the end until getSeltionFile or setSeltionItem clamps it.
		if (pos < mData.size()) {

			mData.remove(pos);

			if (mData.size() == 0)
				adapter.setSelectItem(-1);
			adapter.notifyDataSetChanged();
		}

	}

	public synchronized void AddItem(MusicFile data) {
		if (data != null) {
			mData.add(data);
			adapter.setSelectItem(adapter.getCount() - 1);
			adapter.notifyDataSetChanged();
		}
	}

	public synchronized boolean AddItemCheck(MusicFile data) {
		if (data == null)
			return false;
		// An item whose path is already listed is not added again, yet true is still returned.
		if (checkSameItem(data) == true)
			return true;
		// The count is taken before the add, so it picks the former last row. For example, 2 items
		// select index 1; an empty list computes -1, which keeps nothing selected.
		if (adapter.getSelectItem() == -1)
			adapter.setSelectItem(adapter.getCount() - 1);
		mData.add(data);

		adapter.notifyDataSetChanged();
		return true;
	}

	public synchronized boolean checkSameItem(MusicFile data) {
		for (MusicFile f : mData) {
			if (f.getPath().equals(data.getPath())) {
				return true;
			}
		}
		return false;

	}

	public synchronized boolean clearAll() {
		mData.clear();
		adapter.setSelectItem(-1);
		adapter.notifyDataSetChanged();
		return true;
	}

	public synchronized String getSeltionFile() {
		int sel = adapter.getSelectItem();
		if (sel == -1)
			return null;
		if (mData.size() == 0)
			return null;
		// A stale index is clamped to the last row and repainted. For example, selection 5 with 3
		// items becomes 2.
		if (adapter.getSelectItem() >= mData.size()) {
			adapter.setSelectItem(mData.size() - 1);
			sel = mData.size() - 1;
			adapter.notifyDataSetChanged();
		}
		return adapter.mMusicFiles.get(sel).getPath();
	}

	public synchronized MusicFile getSeltionMusicFile() {
		int sel = adapter.getSelectItem();
		if (sel == -1)
			return null;

		// Unlike getSeltionFile, an index past the end returns null instead of being clamped.
		if (sel >= mData.size())
			return null;
		return adapter.mMusicFiles.get(sel);
	}

	public synchronized int getSeltionPos() {
		return adapter.getSelectItem();
	}

	public synchronized void setSeltionItem(int position) {
		if (mData.size() == 0)
			adapter.setSelectItem(-1);
		else {

			// A position past the end selects the last row. For example, 10 with 4 items selects
			// 3.
			if (position >= mData.size())
				adapter.setSelectItem(mData.size() - 1);
			else
				adapter.setSelectItem(position);
		}
		adapter.notifyDataSetChanged();
	}

	public synchronized MusicFile getItemPos(int position) {
		if (mData.size() < 0)
			return null;
		// A position at or past the end yields null.
		if (position < mData.size())
			return mData.get(position);
		return null;
	}

	public synchronized void selNextItem() {
		int count = adapter.getCount();
		if (count == 0)
			return;
		int sel = adapter.getSelectItem();
		// Moving on from the last row, or from -1 for no selection, wraps to row 0.
		if (sel >= count - 1)
			sel = 0;
		else
			sel++;
		setSeltionItem(sel);
		// setSeltionItem only changes the highlight; setSelection also scrolls the ListView to
		// that row.
		this.setSelection(sel);

	}

	public synchronized void selPreItem() {
		int count = adapter.getCount();
		if (count == 0)
			return;
		int sel = adapter.getSelectItem();
		// From row 0, or from -1, it wraps to the last row.
		if (sel > 0)
			sel--;
		else
			sel = mData.size() - 1;
		setSeltionItem(sel);
		this.setSelection(sel);
	}

	public synchronized boolean selbyPath(String path) {
		// Selects the first row whose path matches, and returns false without changing the
		// selection when none does.
		for (int i = 0; i < mData.size(); i++) {

			if (mData.get(i).getPath().equals(path)) {
				setSeltionItem(i);
				return true;
			}
		}
		return false;
	}

	@Override
	public MusicListAdapter getAdapter() {
		return adapter;
	}

	public ArrayList<MusicFile> getDatas() {
		return mData;
	}

}
