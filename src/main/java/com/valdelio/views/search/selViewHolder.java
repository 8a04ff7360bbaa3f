/*
 * Caches one row's text view, icon view and selection flag.
 */
package com.valdelio.views.search;

import android.widget.ImageView;
import android.widget.TextView;

class selViewHolder{
    public TextView data;
    public ImageView img;
    public boolean sel;
  }
