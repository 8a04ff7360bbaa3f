/*
 * Callback that receives the row position when the icon in a music list row is clicked.
 */
package com.valdelio.views.search;

public interface IListClick {
	void onItemClick(int pos);
}
