/*
 * Handles taps on the associations add button: asks the layout's listener whether a row may be
 * added, and only then adds one and reports it.
 */
package com.ixtazo.piebudget.view.widget;

import android.view.View;

class AddRowClickListener implements View.OnClickListener {

	final TransactionAssociationsLayout	layout;

	AddRowClickListener(final TransactionAssociationsLayout transactionAssociationsLayout) {
		layout = transactionAssociationsLayout;
	}

	@Override
	public void onClick(View v) {
		if (layout.listener.canAddRow()) {
			layout.addRow();
			layout.listener.onRowAdded();
		}
	}

}
