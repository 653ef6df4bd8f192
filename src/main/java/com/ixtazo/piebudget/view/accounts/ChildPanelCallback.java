/*
 * Handles row events for the second association panel of EditTransactionFragment, keeping the
 * parallel lists secondAdapters and secondAssociations in step with the rows in secondLayout. A
 * selection reads the id from the row's FilteredCursor and stores it on the matching
 * TransactionAssociation, then sets the currency of the amount hint and refreshes filters. When
 * fragmentType is 3, the first panel's filters are refreshed too, and canAddRow weighs both panels
 * against one shared adapter.
 */
package com.ixtazo.piebudget.view.accounts;

import com.ixtazo.piebudget.helper.FilteredCursor;
import com.ixtazo.piebudget.model.TransactionAssociation;
import com.ixtazo.piebudget.view.widget.TransactionAssociationsListener;

class ChildPanelCallback implements TransactionAssociationsListener {

    final EditTransactionFragment fragment;

    ChildPanelCallback(EditTransactionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRowAdded() {
        fragment.addSecondAssociation(null);
    }

    @Override
    public void onRowRemoved(int row) {
        // The adapter and the association share one index, so both are removed at the same row
        // before the filters are rebuilt.
        fragment.secondAdapters.remove(row);
        fragment.secondAssociations.remove(row);
        if (fragment.fragmentType == 3) {
            fragment.refreshFirstFilters();
        }
        fragment.refreshSecondFilters();
    }

    @Override
    public void onRowSelected(int row, int selectedPosition) {
        // A row index past the end of the adapter list is ignored.
        if (row > fragment.secondAdapters.size() - 1) {
            return;
        }
        FilteredCursor cursor = (FilteredCursor) fragment.secondAdapters.get(row).getCursor();
        cursor.moveToPosition(selectedPosition);

        TransactionAssociation p = fragment.secondAssociations.get(row);
        // With fragmentType 3 and transferType 1 the row holds an account id; every other case
        // holds an envelope id. Picking the id that is already stored returns early and skips the
        // hint and filter refresh.
        if (fragment.fragmentType == 3
                && fragment.transferType == 1) {
            String accountId = cursor.getString(cursor.getColumnIndex("id"));
            if (p.getAccountId().equals(accountId)) {
                return;
            } else {
                String id = cursor.getString(cursor.getColumnIndex("id"));
                p.setAccountId(id);
            }
        } else {
            String envelopeId = cursor.getString(cursor.getColumnIndex("id"));
            if (p.getEnvelopeId().equals(envelopeId)) {
                return;
            } else {
                String id = cursor.getString(cursor.getColumnIndex("id"));
                p.setEnvelopeId(id);
            }
        }
        // With fragmentType 3 the hint shows the currency column of the picked row; otherwise it
        // shows the fragment's own currency.
        if (fragment.fragmentType == 3) {
            if (fragment.transferType == 1) {
                String currency = cursor.getString(cursor.getColumnIndex("currency"));
                fragment.secondLayout.setAmountHint(row, currency);
            } else {
                String currency = cursor.getString(cursor.getColumnIndex("currency"));
                fragment.secondLayout.setAmountHint(row, currency);
            }
        } else {
            fragment.secondLayout.setAmountHint(row, fragment.currency);
        }
        if (fragment.fragmentType == 3) {
            fragment.refreshFirstFilters();
        }
        fragment.refreshSecondFilters();
    }

    @Override
    public void onAssociationAdded(TransactionAssociation p) {
        fragment.addSecondAssociation(p);
    }

    @Override
    public boolean canAddRow() {
        final int count1 = fragment.firstLayout.getChildrenCount();
        final int count2 = fragment.secondLayout.getChildrenCount();
        if (fragment.fragmentType == 3) {
            if (fragment.transferType == 1) {
                // Adding stops once both panels together use up the adapter. With 5 accounts and 2
                // and 3 rows, 2 equals 5 - 3, so this returns false.
                return ((count1 != fragment.accountsAdapter.getCount() - count2)
                        && (count2 != fragment.accountsAdapter.getCount() - count1));

            } else if (fragment.transferType == 2) {
                return ((count1 != fragment.envelopesAdapter.getCount() - count2)
                        && (count2 != fragment.envelopesAdapter.getCount() - count1));

            }
            // Other transferType values put no cap on rows.
            return true;
        } else {
            return (count2 != fragment.envelopesAdapter.getCount());

        }
    }
}
