/*
 * Renders a list of MusicFile rows showing name, singer and time, and paints the row at mPosition
 * green and all other rows white. It keeps the very list object passed to its constructor, so
 * changes the owning QMusicFileList makes show up after notifyDataSetChanged. Row views are reused
 * through a ViewHolder kept in the row's tag. Each row's icon click reads the position stored on
 * the name view and hands it to the IListClick.
 */
package com.valdelio.views.search;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdelio.data.MusicFile;
import com.valdelio.wifimusic.R;

import java.util.ArrayList;

class MusicListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	public ArrayList<MusicFile> mMusicFiles;

	private class ViewHolder {
		TextView musicView;
		TextView singerView;
		TextView timeView;
		boolean select;
	}

	IListClick iListClick;
	/**
	 * Index of the highlighted row; the constructor and the owning list use -1 for none.
	 */
	private int mPosition; // 标识选择的Item

	public MusicListAdapter(Context context, ArrayList<MusicFile> musicFiles) {
		super();
		mContext = context;
		mMusicFiles = musicFiles;
		mInflater = LayoutInflater.from(mContext);
		mPosition = -1;
	}

	@Override
	public int getCount() {
		return mMusicFiles.size();
	}

	@Override
	public Object getItem(int position) {
		return mMusicFiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setListClick(IListClick iListClick) {
		this.iListClick = iListClick;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			LinearLayout ll = (LinearLayout) mInflater.inflate(
					R.layout.music_list_item, null);
			holder.musicView = (TextView) ll.findViewById(R.id.music);
			holder.singerView = (TextView) ll.findViewById(R.id.singer);
			holder.timeView = (TextView) ll.findViewById(R.id.time);
			ImageView im = (ImageView) ll.findViewById(R.id.listitem);
			// The icon is made clickable so a tap on it reaches this listener separately from the
			// list's own row click.
			im.setClickable(true);
			im.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (iListClick != null) {
						// Assumes the icon's direct parent is the row layout that contains the
						// name view, whose tag holds the position.
						LinearLayout ll = (LinearLayout) v.getParent();
						TextView tv = (TextView) ll.findViewById(R.id.music);
						try {
							// The tag is rewritten on every bind, so a reused row reports the
							// position it currently shows.
							int pos = Integer
									.parseInt(tv.getTag().toString());
							iListClick.onItemClick(pos);
						} catch (Exception ex) {
							// A missing or non-numeric tag ends up here, and the callback is not
							// called.
							Log.v("tag", ex.getMessage());

						}
					}
				}
			});
			ll.setTag(holder);
			convertView = ll;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MusicFile file = mMusicFiles.get(position);
		holder.musicView.setText(file.getName());
		// Set on every bind, because a recycled view still carries the tag of the row it showed
		// before.
		holder.musicView.setTag(position);
		holder.singerView.setText(file.getSinger());

		holder.timeView.setText(file.getTime());

		// Both branches set the colour, because a recycled view would otherwise keep the green of
		// an earlier selected row.
		if (mPosition == position) {
			holder.musicView.setTextColor(Color.GREEN);
		} else {
			holder.musicView.setTextColor(Color.WHITE);
		}

		return convertView;
	}

	public void setSelectItem(int position) {
		mPosition = position;
	}

	public int getSelectItem() {
		return mPosition;
	}

	public void clear() {
		mMusicFiles.clear();
	}

}
