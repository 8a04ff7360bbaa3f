/*
 * Supplies three label and icon pairs to the inherited addMenu of QButtonDialog, in a fixed order:
 * search, add to list, play.
 */
package com.valdelio.views.dialog;

import android.content.Context;

import com.valdelio.wifimusic.R;

public class QMusicMenu extends QButtonDialog {

	public QMusicMenu(Context mct) {
		super(mct);
		addMenu(mct.getString(R.string.lbSearch),R.drawable.menu_search);
		addMenu(mct.getString(R.string.lbAddToList),R.drawable.menu_sharepage);
		addMenu( mct.getString(R.string.lbPlay),R.drawable.menu_bookmark_sync_export);
	}

}
