package com.valdelio.data;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdelio.wifimusic.R;

import java.util.List;
import java.util.Map;

/**
 * Items of the navigation bar, each a map of "title", "photo" and "photoSelected". A row shows
 * photoSelected while the bar marks it selected.
 */
public class MyNavigationBarAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;

	public MyNavigationBarAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.item, parent, false);
		Map<String, Object> map = list.get(position);
		StateListDrawable photo = new StateListDrawable();
		photo.addState(new int[] { android.R.attr.state_selected },
				context.getResources().getDrawable((Integer) map.get("photoSelected")));
		photo.addState(new int[0], context.getResources().getDrawable((Integer) map.get("photo")));
		// The image follows the row's selected state, which the bar sets.
		((ImageView) convertView.findViewById(R.id.image_view)).setImageDrawable(photo);
		((TextView) convertView.findViewById(R.id.title_view)).setText((String) map.get("title"));
		return convertView;
	}
}
