package com.ixtazo.piebudget.view.accounts;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Observer restarting the user detail fragment loader when
 * user data changes.
 *
 * @see UserDetailFragment
 */
class ProfileChangeObserver extends ContentObserver {

    final UserDetailFragment owner;

    /**
     * Calls the super constructor and stores a reference to the
     * caller fragment.
     *
     * @param owner the caller fragment
     * @param handler the handler to pass through to the super constructor
     */
    ProfileChangeObserver(final UserDetailFragment owner, Handler handler) {
        super(handler);
        this.owner = owner;
    }

    /**
     * Restarts the loader.
     *
     */
    @Override
    public void onChange(boolean selfChange) {
        // Restarts loader 2, the same id UserDetailFragment initialises, so the profile is queried
        // again. selfChange is ignored.
        owner.getActivity().getSupportLoaderManager()
                .restartLoader(2, null, owner);
    }
}
