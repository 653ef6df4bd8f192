/*
 * Backs the settings preference screen. onCreate loads the preferences, shows the chosen currency
 * as its summary and wires the invite preference, whose summary includes the invite count when
 * signed in. While the fragment is resumed it listens for preference changes: the analytics key
 * toggles the analytics opt-out, and the currency key refreshes the summary and writes the new
 * currency to the local user row and to the events table. Invitations sent from the invite flow
 * come back through onActivityResult and are recorded in the content provider.
 */
package com.ixtazo.piebudget.view.accounts;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.ixtazo.piebudget.PieBudgetApplication;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.contentprovider.PieBudgetContentProvider;
import com.ixtazo.piebudget.helper.AnalyticsTracker;
import com.ixtazo.piebudget.helper.AppPreferences;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Created in the constructor so it is ready when onCreate attaches it to the invite
     * preference.
     */
    private Preference.OnPreferenceClickListener inviteClickListener;

    public SettingsFragment() {
        // --- listeners
        this.inviteClickListener = new InviteAppClickListener(this);
    }


    // --- methods

    private void updateCurrencySummary() {
        // Shows the label of the selected currency entry, not its stored value, as the summary;
        // called at creation and after each currency change.
        ListPreference currencyPreference = (ListPreference) this
                .findPreference("currency");
        CharSequence currencyPreferenceEntry = currencyPreference
                .getEntry();
        currencyPreference.setSummary(currencyPreferenceEntry);
    }

    // --- fragment life cycle

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the request code InviteAppClickListener uses; other results and cancelled
        // invites are ignored.
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                // Get the invitation IDs
                String[] ids = AppInviteInvitation.getInvitationIds(resultCode,
                        data);
                // Each invitation ID produces two provider inserts, first into invitesUri, then into eventsUri.
                for (String inviteId : ids) {
                    // cloud tracking
                    ContentValues inviteTrackValues = new ContentValues(3);
                    inviteTrackValues.put("id", inviteId);
                    inviteTrackValues
                            .put("type", "app");
                    inviteTrackValues
                            .put("user_id", AppPreferences
                                    .getUserId(this.getActivity()));
                    // Each insert goes through the activity's content resolver, so the fragment
                    // must still be attached.
                    this.getActivity()
                            .getContentResolver()
                            .insert(PieBudgetContentProvider.invitesUri,
                                    inviteTrackValues);
                    // event tracking
                    ContentValues userInviteValues = new ContentValues(4);
                    // Four values are put, matching the initial capacity of 4; type_id carries the
                    // invitation ID.
                    userInviteValues.put("action", Integer.valueOf(1));
                    userInviteValues
                            .put("type", Integer.valueOf(3));
                    userInviteValues.put("type_id", inviteId);
                    userInviteValues
                            .put("user_id", AppPreferences
                                    .getUserId(this.getActivity()));
                    this.getActivity()
                            .getContentResolver()
                            .insert(PieBudgetContentProvider.eventsUri,
                                    userInviteValues);
                }
                // Invites are recorded even when the user is not signed in; the toast only tells
                // the user afterwards.
                if (!PieBudgetApplication
                        .isSignedIn(this.getActivity())) {
                    Toast.makeText(this.getActivity(),
                            this.getString(R.string.toast_invite_app_not_signed_in),
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences must be loaded from XML before currency and invite can be found.
        this.addPreferencesFromResource(R.xml.preferences);
        this.updateCurrencySummary();
        Preference invitePreference = this.findPreference("invite");
        invitePreference
                .setOnPreferenceClickListener(this.inviteClickListener);
        // Signed-in users see their invite count in the summary; others see the plain subtitle.
        if (PieBudgetApplication.isSignedIn(this.getActivity())) {
            int invites = AppPreferences
                    .getInvitesCount(this.getActivity());
            invitePreference.setSummary(this.getString(
                    R.string.preference_invite_subtitle_signed_in, invites));
        } else {
            invitePreference.setSummary(R.string.preference_invite_subtitle);
        }
        AnalyticsTracker.trackScreen("Settings Screen");
    }

    @Override
    public void onPause() {
        super.onPause();
        assert this.getPreferenceScreen().getSharedPreferences() != null;
        // Unregistered here and registered again in onResume, so changes are handled only while
        // the screen is in front.
        this.getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        assert this.getPreferenceScreen().getSharedPreferences() != null;
        this.getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(
            SharedPreferences sharedPreferences, String key) {
        // The stored preference means analytics is enabled, so opting out is its negation; turning
        // it off opts the app out.
        if (key.equals("analytics")) {
            // get analytics preference
            boolean analyticsDisabled = !AppPreferences.isAnalytics(this.getActivity());
            // set tracker's analytics preference
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this.getActivity());
            analytics.setAppOptOut(analyticsDisabled);
        }

        // A currency change touches the summary, analytics, the local user row and the events
        // table, in that order.
        if (key.equals("currency")) {
            // The new value is read back from AppPreferences rather than from the
            // sharedPreferences argument.
            String currencyPreferenceValue = AppPreferences
                    .getCurrency(this.getActivity());
            this.updateCurrencySummary();
            // tracking
            AnalyticsTracker.trackEventWithLabel("Settings Screen", "UX", "Change Currency", currencyPreferenceValue);

            // The user row URI is usersUri plus "/" plus the user id; for example, user 42 gives
            // usersUri + "/42".
            Uri userUri = Uri.parse(PieBudgetContentProvider.usersUri + "/" + AppPreferences
                    .getUserId(this.getActivity()));
            // update local
            ContentValues updateUserValues = new ContentValues(1);
            // The local users row gets only its currency column changed.
            updateUserValues.put("currency", currencyPreferenceValue);
            this.getActivity().getContentResolver()
                    .update(userUri, updateUserValues, null, null);
            // update cloud
            ContentValues updateCloudUserValues = new ContentValues(4);
            // The same user id serves as both type_id and user_id in this event.
            updateCloudUserValues.put("action", Integer.valueOf(3));
            updateCloudUserValues.put("type", Integer.valueOf(8));
            updateCloudUserValues.put("type_id",
                    AppPreferences.getUserId(this.getActivity()));
            updateCloudUserValues.put("user_id",
                    AppPreferences.getUserId(this.getActivity()));
            this.getActivity().getContentResolver()
                    .insert(PieBudgetContentProvider.eventsUri, updateCloudUserValues);
        }
    }
}
