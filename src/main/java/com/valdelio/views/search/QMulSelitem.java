/*
 * Holds one entry's text and whether it is flagged as selected.
 */
package com.valdelio.views.search;

public class QMulSelitem {
	boolean sel;
	String data;

	public QMulSelitem(String data, boolean sel) {
		this.data=data;
		this.sel=sel;
	}
}
