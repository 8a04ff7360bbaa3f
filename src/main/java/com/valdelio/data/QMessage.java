package com.valdelio.data;

import android.app.Activity;
import android.widget.Toast;

/**
 * Shows the app's messages as toasts. Any thread may call it; the toast is shown on the main
 * thread.
 */
public class QMessage {
	private Activity activity;

	public QMessage(Activity activity) {
		this.activity = activity;
	}

	public String getString(int res) {
		return activity.getString(res);
	}

	/** A short toast. */
	public void showMessage(String text) {
		show(text, Toast.LENGTH_SHORT);
	}

	public void showMessage(int res) {
		showMessage(getString(res));
	}

	/** A long toast, for errors and results that need reading. */
	public void showMessageOther(String text) {
		show(text, Toast.LENGTH_LONG);
	}

	public void showMessageOther(int res) {
		showMessageOther(getString(res));
	}

	/** The prefix (an address or a file), then the text. */
	public void showMessageOther(String prefix, int res) {
		showMessageOther(prefix + " " + getString(res));
	}

	private void show(final String text, final int length) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, text, length).show();
			}
		});
	}
}
