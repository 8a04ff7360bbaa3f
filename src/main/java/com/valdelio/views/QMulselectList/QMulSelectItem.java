/*
 * One row's text and its checked state for the multi-select list.
 */
package com.valdelio.views.QMulselectList;

public class QMulSelectItem {
	public String data;
	public boolean select;
	public QMulSelectItem(String data, boolean select) {
		this.data = data;
		this.select = select;
	}
}
