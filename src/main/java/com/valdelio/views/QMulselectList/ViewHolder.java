/*
 * Holds one row's text and checkbox views so getView skips lookups.
 */
package com.valdelio.views.QMulselectList;

import android.widget.CheckBox;
import android.widget.TextView;

class ViewHolder { 
	  public TextView weeks;
	  public CheckBox select;
	 }
