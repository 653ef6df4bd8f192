/*
 * Receives the filter dialog's chosen account and envelope ids, where null means all.
 */
package com.ixtazo.piebudget.view.accounts;

public interface OnFilterSubmitListener {
    void onFilterSubmitted(String accountId, String envelopeId);
}
