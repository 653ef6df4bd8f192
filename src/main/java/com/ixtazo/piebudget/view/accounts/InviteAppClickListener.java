/*
 * Handles a click on the settings invite preference by logging an analytics event and launching an
 * app invitation built from the owner's title and message strings, with the application's invite
 * URL as deep link.
 */
package com.ixtazo.piebudget.view.accounts;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import com.google.android.gms.appinvite.AppInviteInvitation;
import com.ixtazo.piebudget.PieBudgetApplication;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.helper.AnalyticsTracker;

class InviteAppClickListener implements Preference.OnPreferenceClickListener {

    final SettingsFragment owner;

    InviteAppClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    // --- methods
    @Override
    public boolean onPreferenceClick(Preference preference) {
        AnalyticsTracker.trackEvent("Settings Screen", "UX", "Invite App User");
        Intent intent = new AppInviteInvitation.IntentBuilder(
                this.owner.getString(R.string.title_invite_app))
                .setMessage((CharSequence) this.owner.getString(R.string.text_invite_app))
                .setDeepLink(Uri.parse(PieBudgetApplication.inviteAppUrl))
                .setGoogleAnalyticsTrackingId("UA-00000000-0").build();
        // Request code 1000 is what SettingsFragment.onActivityResult checks before it records the
        // sent invitations.
        this.owner.startActivityForResult(intent, 1000);
        // Returning false reports the click as not handled by this listener.
        return false;
    }
}
