/*
 * Callbacks a screen implements to drive TransactionAssociationsLayout; canAddRow gates the add
 * button, and indices are row positions.
 */
package com.ixtazo.piebudget.view.widget;

import com.ixtazo.piebudget.model.TransactionAssociation;

public interface TransactionAssociationsListener {
	public void onRowSelected(int rowIndex, int position);

	public void onAssociationAdded(TransactionAssociation ta);

	public void onRowAdded();

	public void onRowRemoved(int index);

	public boolean canAddRow();
}
