/*
 * Stand-in for the navigation bar of a UI library that no package registry serves: a row of the
 * adapter's items; the selected one is marked selected and gets the selecter background. Only the
 * members the app calls.
 */
package cn.w.song.widget.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class RollNavigationBar extends LinearLayout {

	/** Told of every touch on an item, with its position. */
	public interface NavigationBarListener {
		void onNavigationBarClick(int currChildPositon, View currChildView, MotionEvent event);
	}

	private NavigationBarListener listener;
	private int selected;
	private int selecterSource;

	public RollNavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/** The stand-in moves the selecter at once, so the time is not used. */
	public void setSelecterMoveContinueTime(float seconds) {
	}

	public void setSelecterDrawableSource(int drawable) {
		selecterSource = drawable;
	}

	public void setSelectedChildPosition(int position) {
		selected = position;
	}

	public void setNavigationBarListener(NavigationBarListener listener) {
		this.listener = listener;
	}

	public void setAdapter(BaseAdapter adapter) {
		refreshView(adapter);
	}

	/** Builds the items again from the adapter, marking the selected one. */
	public void refreshView(BaseAdapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			final View child = adapter.getView(i, null, this);
			child.setSelected(i == selected);
			if (i == selected)
				child.setBackgroundResource(selecterSource);
			child.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (listener != null)
						listener.onNavigationBarClick(position, child, event);
					return true;
				}
			});
			addView(child, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}
}
