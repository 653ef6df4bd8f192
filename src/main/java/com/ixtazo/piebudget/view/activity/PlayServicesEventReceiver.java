package com.ixtazo.piebudget.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.appinvite.AppInviteReferral;

/**
 * Passes matching Play Services broadcasts on to the sign-in activity.
 */
class PlayServicesEventReceiver extends BroadcastReceiver {

    SignInActivity activity;

    PlayServicesEventReceiver(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Intents that fail this check are dropped.
        if (AppInviteReferral.hasReferral(intent)) {
            activity.handleInvitation(intent);
        }
    }
}
