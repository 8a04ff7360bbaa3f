/*
 * Wraps an ArrayList of QMulSelitem records. putRecord appends without checks and returns true,
 * and getValues hands out the live list itself.
 */
package com.valdelio.views.search;

import java.util.ArrayList;

class QHistoryList {
	protected int inx = 0;
	public ArrayList<QMulSelitem> historys = null;

	public QHistoryList() {
		historys = new ArrayList<QMulSelitem>();
	}

	public boolean putRecord(QMulSelitem rec) {

		historys.add(rec);
		return true;
	}

	public ArrayList<QMulSelitem> getValues() {
		return historys;
	}

	public void clear() {
		historys.clear();
	}
}
