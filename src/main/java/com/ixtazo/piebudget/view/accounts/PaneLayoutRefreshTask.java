/*
 * A Runnable that, when run, slides the owning AccountsFragment's three-pane layout to its detail
 * pane.
 */
package com.ixtazo.piebudget.view.accounts;

class PaneLayoutRefreshTask implements Runnable {
    final AccountsFragment owner;

    PaneLayoutRefreshTask(AccountsFragment parent){
        owner = parent;
    }

    @Override
    public void run(){
        owner.threePaneLayout.slideToDetail();
    }
}
