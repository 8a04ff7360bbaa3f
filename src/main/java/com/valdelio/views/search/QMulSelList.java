/*
 * A ListView that keeps a list of QMulSelitem and passes it to a QSingleAdapter for display.
 * Adding items scrolls to the last row and notifies the adapter. The selected value is built from
 * the items' sel flags, not from the ListView's own selection.
 */
package com.valdelio.views.search;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class QMulSelList extends ListView {


	QSingleAdapter adapter;
	private List<QMulSelitem> mData = new ArrayList<QMulSelitem>();

	public QMulSelList(Context context, AttributeSet attrs) {
		super(context, attrs);
		adapter = new QSingleAdapter(context,mData);
		this.setAdapter(adapter);
	}

	/**
	 * The item keeps the sel flag it was given; the list scrolls to it.
	 */
	public void AddItem(QMulSelitem data) {
		mData.add(data);
		// Scrolls to the last row as the adapter counts it, then notifies it of the change.
		setSelection(adapter.getCount() - 1);
		adapter.notifyDataSetChanged();
	}

	public int getSize() {
		return mData.size();
	}

	public void AddItems(ArrayList<QMulSelitem> data) {
		for (int i = 0; i < data.size(); i++) {
			mData.add(data.get(i));
		}
		setSelection(adapter.getCount() - 1);
		adapter.notifyDataSetChanged();
	}

	public boolean clearAll() {
		mData.clear();

		adapter.notifyDataSetChanged();
		return true;
	}

	public String getSeltionClient() {
		String res = "";
		// Joins the data of every flagged row. For example, rows a (flagged), b and c (flagged)
		// build ",a,c", and stripping the leading comma gives "a,c"; with no flagged row the
		// result is "".
		for(int i=0; i<adapter.mData.size();i++){
			if(adapter.mData.get(i).sel){
				res=res+","+adapter.mData.get(i).data;
			}
		}
		return res.startsWith(",")? res.substring(1):res;
	}

	public void setSeltionItem(int position) {
		adapter.setSelection(position);
	}

}
