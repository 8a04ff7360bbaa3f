/*
 * ListView that owns the item list and shares it with its QMulSelectAdapter by reference, so each
 * mutator edits mData and then calls notifyDataSetChanged to redraw. Mutators synchronize on the
 * view, and adding items moves the selection to the last row.
 */
package com.valdelio.views.QMulselectList;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import java.util.ArrayList;

public class QMulSelectList extends ListView {

	private ArrayList<QMulSelectItem> mData = new ArrayList<>();

	QMulSelectAdapter adapter;

	public QMulSelectList(Context context, AttributeSet attrs) {
		super(context, attrs);
		adapter = new QMulSelectAdapter(context, mData);
		setAdapter(adapter);
	}

	public synchronized int getSize() {
		return mData.size();
	}

	public synchronized void updateData() {
		adapter.notifyDataSetChanged();
	}

	public synchronized void AddItems(ArrayList<String> data) {
		if (data != null) {

			for (int i = 0; i < data.size(); i++) {
				mData.add(new QMulSelectItem(data.get(i), false));
			}

			// Runs after all adds, so the selection lands on the last item; an empty input list
			// still sets it to the current last row.
			adapter.setSelectItem(adapter.getCount() - 1);
			adapter.notifyDataSetChanged();
		}
	}
	
	public synchronized void delItem(int pos) {
		// Positions at or past the end are ignored.
		if (mData.size() != 0 && pos < mData.size()) {
			mData.remove(pos);
			adapter.notifyDataSetChanged();
		}
		
	}
	
	public synchronized void AddItem(String data) {
		if (data != null) {
				mData.add(new QMulSelectItem(data,false));
				adapter.setSelectItem(adapter.getCount() - 1);
				adapter.notifyDataSetChanged();
		}
	}

	public synchronized boolean checkSameItem(QMulSelectItem data) {
		for (QMulSelectItem f : mData) {
			if (f.data.equals(data.data)) {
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

	public synchronized void setSeltionItem(int position) {
		// Clamps the selection: -1 when empty, the last row when position is too large.
		if (mData.size() == 0) {
			adapter.setSelectItem(-1);
		} else if (position >= mData.size()) {
			adapter.setSelectItem(mData.size() - 1);
		} else
			adapter.setSelectItem(position);
		adapter.notifyDataSetChanged();
	}

	public synchronized QMulSelectItem getItemPos(int position) {
		return position >= 0 && position < mData.size() ? mData.get(position) : null;
	}

	public QMulSelectAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Returns the live list; changes made through it are not shown until updateData is called.
	 */
	public  ArrayList<QMulSelectItem> getDatas() {
		return mData;
	}

}
