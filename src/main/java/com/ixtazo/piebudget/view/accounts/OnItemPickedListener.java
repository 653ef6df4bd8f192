/*
 * Receives the id, currency and name of a picked row, as sent by ItemSelectedRunnable.
 */
package com.ixtazo.piebudget.view.accounts;

public interface OnItemPickedListener {
    void onItemPicked(String id, String currency, String title);
}
