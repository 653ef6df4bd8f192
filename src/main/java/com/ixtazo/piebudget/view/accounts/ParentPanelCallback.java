/*
 * Handles row events for the first association panel of EditTransactionFragment, mirroring the
 * second panel's callback with firstAdapters, firstAssociations and firstLayout. A selection
 * copies the cursor row's id onto that row's TransactionAssociation, sets the currency of the
 * amount hint and refreshes filters. When fragmentType is 3 the refresh also reaches the second
 * panel.
 */
package com.ixtazo.piebudget.view.accounts;

import com.ixtazo.piebudget.helper.FilteredCursor;
import com.ixtazo.piebudget.model.TransactionAssociation;
import com.ixtazo.piebudget.view.widget.TransactionAssociationsListener;

class ParentPanelCallback implements TransactionAssociationsListener {

    final EditTransactionFragment fragment;

    ParentPanelCallback(EditTransactionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRowAdded() {
        fragment.addFirstAssociation(null);
    }

    @Override
    public void onRowRemoved(int row) {
        // Both parallel lists drop the same index, so later rows still match their adapters.
        fragment.firstAdapters.remove(row);
        fragment.firstAssociations.remove(row);
        fragment.refreshFirstFilters();
        if (fragment.fragmentType == 3) {
            fragment.refreshSecondFilters();
        }
    }

    @Override
    public void onRowSelected(int row, int selectedPosition) {
        // The adapter's cursor is moved to the picked position so the columns read below come from
        // that row.
        FilteredCursor cursor = (FilteredCursor) fragment.firstAdapters.get(row).getCursor();
        cursor.moveToPosition(selectedPosition);
        TransactionAssociation p = fragment.firstAssociations.get(row);
        // The roles here are the reverse of the second panel. fragmentType 3 with transferType 2
        // stores an envelope id, and every other case stores an account id. Picking the stored id
        // again returns without touching the hint or the filters.
        if (fragment.fragmentType == 3
                && fragment.transferType == 2) {
            String envelopeId = cursor.getString(cursor.getColumnIndex("id"));
            if (p.getEnvelopeId().equals(envelopeId)) {
                return;
            } else {
                String id = cursor.getString(cursor.getColumnIndex("id"));
                p.setEnvelopeId(id);
            }
        } else {
            String accountId = cursor.getString(cursor.getColumnIndex("id"));
            if (p.getAccountId().equals(accountId)) {
                return;
            } else {
                String id = cursor.getString(cursor.getColumnIndex("id"));
                p.setAccountId(id);
            }
        }
        // With fragmentType 3 the hint shows the picked row's own currency column; other types use
        // the fragment's currency.
        if (fragment.fragmentType == 3) {
            if (fragment.transferType == 1) {
                String currency = cursor.getString(cursor.getColumnIndex("currency"));
                fragment.firstLayout.setAmountHint(row, currency);
            } else {
                String currency = cursor.getString(cursor.getColumnIndex("currency"));
                fragment.firstLayout.setAmountHint(row, currency);
            }
        } else {
            fragment.firstLayout.setAmountHint(row, fragment.currency);
        }
        fragment.refreshFirstFilters();
        if (fragment.fragmentType == 3) {
            fragment.refreshSecondFilters();
        }
    }

    @Override
    public void onAssociationAdded(TransactionAssociation p) {
        fragment.addFirstAssociation(p);
    }

    @Override
    public boolean canAddRow() {
        final int count1 = fragment.firstLayout.getChildrenCount();
        final int count2 = fragment.secondLayout.getChildrenCount();
        if (fragment.fragmentType == 3) {
            if (fragment.transferType == 1) {
                // Rows are capped once both panels together reach the account count. With 4
                // accounts, 1 first row and 3 second rows, 1 equals 4 - 3, so no row is added.
                return ((count1 != fragment.accountsAdapter.getCount() - count2)
                        && (count2 != fragment.accountsAdapter.getCount() - count1));

            } else {
                if (fragment.transferType == 2) {
                    return ((count1 != fragment.envelopesAdapter.getCount() - count2)
                            && (count2 != fragment.envelopesAdapter.getCount() - count1));
                }
                return true;
            }
        } else {
            // Outside fragmentType 3, only this panel's row count is compared with the number of
            // accounts.
            return (count1 != fragment.accountsAdapter.getCount());

        }
    }

}
