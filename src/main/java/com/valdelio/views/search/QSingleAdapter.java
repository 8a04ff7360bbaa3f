/*
 * Shows a list of QMulSelitem entries as rows, each with the entry's text and a selected or
 * unselected icon. getView inflates a row only when no recycled view is passed, keeps its child
 * views in a selViewHolder tag, and refreshes both from mData on every call. setSelection flips an
 * entry's flag and redraws, so the icon follows it.
 */
package com.valdelio.views.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdelio.wifimusic.R;

import java.util.List;

class QSingleAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	public List<QMulSelitem> mData;

	public QSingleAdapter(Context context, List<QMulSelitem> sData) {
		mInflater = LayoutInflater.from(context);
		mData = sData;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		selViewHolder holder = null;
		if (convertView == null) {
			holder = new selViewHolder();
			convertView = mInflater.inflate(R.layout.singlesel, null);
			holder.img = (ImageView) convertView.findViewById(R.id.bnimg);
			// Non-focusable, non-clickable children let taps fall through to the list row's own
			// click handling.
			holder.img.setFocusable(false);
			holder.img.setClickable(false);
			
			holder.data = (TextView) convertView.findViewById(R.id.address);
			holder.data.setFocusable(false);
			holder.data.setClickable(false);
			convertView.setTag(holder);
		} else {
			holder = (selViewHolder) convertView.getTag();
		}
		holder.data.setText(mData.get(position).data);
		holder.sel = mData.get(position).sel;
		if (!holder.sel){
			holder.img.setImageResource(R.drawable.menuunsel);
		}else{
			holder.img.setImageResource(R.drawable.menusel);
		}
		return convertView;
	}

	// toggles the selection flag of the item at pos
	public void setSelection(int pos) {
		// Rejects an empty list or a pos at or past the end; pos must not be negative.
		if (mData.size() == 0 || pos >= mData.size())
			return;
		mData.get(pos).sel = !mData.get(pos).sel;
		// The redraw rebinds visible rows: flipping pos 2 from false to true makes row 2 show
		// menusel.
		this.notifyDataSetChanged();
	}

	public int getSelection() {
		return 0;

	}

	View clickHolder;
}
