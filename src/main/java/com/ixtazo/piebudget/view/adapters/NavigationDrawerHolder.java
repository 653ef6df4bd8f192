/*
 * Holds the icon and title views of a plain drawer row, found once at inflation and kept as the
 * row's tag so NavigationDrawerAdapter.getView can refill recycled rows.
 */
package com.ixtazo.piebudget.view.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtazo.piebudget.R;

class NavigationDrawerHolder {
    final NavigationDrawerAdapter adapter;
    public final ImageView imageView;
    public final TextView titleView;

    public NavigationDrawerHolder(NavigationDrawerAdapter adapter, View view) {
        this.adapter = adapter;

        imageView = (ImageView) view.findViewById(R.id.listview_row_navigation_drawer_item_imageview);
        titleView = (TextView) view.findViewById(R.id.listview_row_navigation_drawer_item_textview_title);
    }
}
