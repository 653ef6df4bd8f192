/*
 * Forwards a row spinner's selection to the associations listener as the row's index together with
 * the chosen item position.
 */
package com.ixtazo.piebudget.view.widget;

import android.view.View;
import android.widget.AdapterView;

class RowSpinnerListener implements AdapterView.OnItemSelectedListener {

    final TransactionAssociationsLayout layout;

    RowSpinnerListener(final TransactionAssociationsLayout associationsLayout) {
        layout = associationsLayout;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapter, View v, int position, long arg3) {
        View parentView = (View) adapter.getParent();
        // The spinner's parent is the row, and rows are direct children of rowContainer, so this
        // child index is the row index; a row no longer attached gives -1.
        int rowIndex = layout.rowContainer.indexOfChild(parentView);
        layout.listener.onRowSelected(rowIndex, position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

}
