/*
 * Reloads the drawer header when users data changes: NavigationDrawerFragment registers it between
 * onResume and onPause, and each change restarts loader 1 while the user is signed in.
 */
package com.ixtazo.piebudget.view.accounts;

import android.database.ContentObserver;
import android.os.Handler;

import com.ixtazo.piebudget.PieBudgetApplication;

class DrawerContentObserver extends ContentObserver {

    final NavigationDrawerFragment fragment;

    DrawerContentObserver(NavigationDrawerFragment fragment, Handler handler) {
        super(handler);
        this.fragment = fragment;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (PieBudgetApplication.isSignedIn(fragment.getActivity())) {
            fragment.getActivity().getSupportLoaderManager().restartLoader(1,
                    null, fragment);
        }
    }
}
