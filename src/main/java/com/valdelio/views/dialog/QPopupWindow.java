/*
 * Subclass of PopupWindow whose constructors each pass their arguments unchanged to the matching
 * superclass constructor. It adds no fields and no behaviour of its own.
 */
package com.valdelio.views.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

public class QPopupWindow extends PopupWindow {
	public QPopupWindow() {
		super();
	}

	public QPopupWindow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public QPopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QPopupWindow(Context context) {
		super(context);
	}

	public QPopupWindow(int width, int height) {
		super(width, height);
	}

	public QPopupWindow(View contentView, int width, int height,
			boolean focusable) {
		super(contentView, width, height, focusable);
	}

	public QPopupWindow(View contentView, int width, int height) {
		super(contentView, width, height);
	}

	public QPopupWindow(View contentView) {
		super(contentView);
	}

	/**
	 * The override only calls the superclass, so showing the popup behaves exactly like a plain
	 * PopupWindow.
	 */
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
	}

}
