/*
 * Syncs the fragment's drawer toggle indicator with the drawer's state when setUp's posted call
 * runs.
 */
package com.ixtazo.piebudget.view.accounts;

class SyncStateRunnable implements Runnable {

    final NavigationDrawerFragment fragment;

    SyncStateRunnable(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.drawerToggle.syncState();
    }
}
