/*
 * Binds a list of QMulSelectItem objects to rows showing each item's text and checkbox state. The
 * list is held by reference, so the owning view and this adapter see the same items and clear
 * empties it for both. mPosition is a selection index kept for callers; getView does not read it.
 */
package com.valdelio.views.QMulselectList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valdelio.wifimusic.R;

import java.util.ArrayList;

public class QMulSelectAdapter extends BaseAdapter {
	private Context mContext;
	public ArrayList<QMulSelectItem> mulSelectItems;
	private int mPosition;
	private LayoutInflater mInflater;

	public QMulSelectAdapter(Context context, ArrayList<QMulSelectItem> mulSelectItems) {
		this.mContext = context;
		this.mulSelectItems = mulSelectItems;
		this.mInflater = LayoutInflater.from(mContext);
		// -1 means no row is selected.
		mPosition = -1;
	}

	public int getCount() {
		return mulSelectItems.size();
	}

	public Object getItem(int position) {
		return mulSelectItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates a row only when no recycled view is offered; a recycled row reuses the
		// ViewHolder in its tag and skips the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.mulselect_list_item, null);
			holder.weeks = (TextView) convertView.findViewById(R.id.week);
			holder.select = (CheckBox) convertView.findViewById(R.id.listitem);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		QMulSelectItem item = mulSelectItems.get(position);
		holder.weeks.setText(item.data);
		holder.select.setChecked(item.select);
		
		return convertView;
	}

	public void setSelectItem(int position) {
		this.mPosition = position;
	}

	public int getSelectItem() {
		return mPosition;
	}
	public void clear() {
		this.mulSelectItems.clear();
	}

}
