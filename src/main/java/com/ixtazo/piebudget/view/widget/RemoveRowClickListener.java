/*
 * Removes the row holding the tapped remove icon and tells the listener the index that row had.
 */
package com.ixtazo.piebudget.view.widget;

import android.view.View;

class RemoveRowClickListener implements View.OnClickListener {

	final TransactionAssociationsLayout	layout;

	RemoveRowClickListener(final TransactionAssociationsLayout transactionAssociationsLayout) {
		layout = transactionAssociationsLayout;
	}

	@Override
	public void onClick(View v) {
		View o = (View) v.getParent();
		// The index is read before removal, because the row is no longer a child afterwards; rows
		// after it then shift down by one.
		int index = layout.rowContainer.indexOfChild(o);
		layout.rowContainer.removeView(o);
		layout.listener.onRowRemoved(index);
		layout.invalidate();
	}

}
