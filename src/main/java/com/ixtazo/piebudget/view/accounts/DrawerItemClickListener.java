/*
 * Forwards drawer list taps to NavigationDrawerFragment.selectItem with the raw list position,
 * which still counts the header row as 0; selectItem subtracts one.
 */
package com.ixtazo.piebudget.view.accounts;

import android.view.View;
import android.widget.AdapterView;

class DrawerItemClickListener implements AdapterView.OnItemClickListener {

    final NavigationDrawerFragment fragment;

    DrawerItemClickListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.selectItem(position);
    }
}
