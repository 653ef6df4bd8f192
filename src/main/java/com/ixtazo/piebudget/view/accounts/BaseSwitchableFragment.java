package com.ixtazo.piebudget.view.accounts;

import android.support.v4.app.Fragment;

/**
 * Base for fragments the host switches between. The defaults report no unsaved changes and allow
 * going back.
 */
public abstract class BaseSwitchableFragment extends Fragment {

    /**
     * Null until setListener is called, so subclasses must allow for no listener.
     */
    protected TransactionCallbacks listener = null;

    /** Sets the interface to be notified on actions of this fragment
     *
     * @param listener Interface to be notified
     */
    public void setListener(TransactionCallbacks listener) {
        this.listener = listener;
    }

    /** Checks whether current fragment has pending unsaved changes
     *
     * @return True, if there are pending changes, false otherwise
     */
    public boolean hasPendingChanges() {
        // Subclasses that hold edits override this.
        return false;
    }

    /** Can be overridden to specify whether back navigation is allowed in current fragment
     *
     * @return True, if back navigation is allowed, false otherwise
     */
    public boolean allowsBackNavigation() {
        return true;
    }
}
