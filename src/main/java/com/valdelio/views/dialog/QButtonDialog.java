/*
 * Shows a grid of icon-and-text buttons inside an alert dialog. The constructor wires the grid,
 * its SimpleAdapter and the dialog once. addMenu then grows the list the adapter reads and
 * refreshes it. A click reports the item's position, which is its index in addMenu call order.
 */
package com.valdelio.views.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.valdelio.wifimusic.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A dialog of icon and text buttons in a grid. Item positions follow the order of addMenu.
 */
public class QButtonDialog {
	private AlertDialog dialog;
	private GridView grid;
	/**
	 * The adapter holds this same list, and addMenu changes it in place, which is why
	 * notifyDataSetChanged alone makes the grid show the new item.
	 */
	private ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	private SimpleAdapter adapter;

	public QButtonDialog(Context context) {
		View view = View.inflate(context, R.layout.gridview_menu, null);
		grid = (GridView) view.findViewById(R.id.gridview);
		// Each map's "image" value, an Integer drawable id, fills item_image, and its "text" value
		// fills item_text.
		adapter = new SimpleAdapter(context, items, R.layout.item_menu, new String[] { "image",
				"text" }, new int[] { R.id.item_image, R.id.item_text });
		grid.setAdapter(adapter);
		dialog = new AlertDialog.Builder(context).create();
		dialog.setView(view);
	}

	public void addMenu(String text, int drawable) {
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("image", drawable);
		item.put("text", text);
		items.add(item);
		adapter.notifyDataSetChanged();
	}

	public void setColCount(int count) {
		grid.setNumColumns(count);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		grid.setOnItemClickListener(listener);
	}

	public void show() {
		dialog.show();
	}

	public void close() {
		dialog.dismiss();
	}
}
