package com.ixtazo.piebudget.view.accounts;

//Parent activities of accounts fragment should implement this method to be notified on selected account
public interface AccountSelectListener {
    /**
     * accountUserId is the row owner for house accounts and the signed-in user for personal ones.
     */
    void onAccountSelected(String accountId, int accountPrivacy, String accountCurrency, String accountName, String accountUserId);
}
