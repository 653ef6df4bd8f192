/*
 * Shows the house screen's restricted state, where a subtitle explains what is missing. The invite
 * action is offered only while a subscription is active. Accepted invitations come back through
 * onActivityResult and are recorded as invite and event rows, the same way HouseFragment records
 * them.
 */
package com.ixtazo.piebudget.view.accounts;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.appinvite.AppInviteInvitation;
import com.ixtazo.piebudget.PieBudgetApplication;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.contentprovider.PieBudgetContentProvider;
import com.ixtazo.piebudget.helper.AnalyticsTracker;
import com.ixtazo.piebudget.helper.AppPreferences;

public class RestrictedHouseFragment extends BaseSwitchableFragment {

    public static RestrictedHouseFragment newInstance() {
        return new RestrictedHouseFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 3000 matches the request code used in onOptionsItemSelected; cancelled or failed invites
        // store nothing.
        if(requestCode == 3000 && resultCode == Activity.RESULT_OK){
            String[] invitationIds = AppInviteInvitation.getInvitationIds(resultCode, data);

            // Each invitation id yields two inserts: an invite row of type "house" and an event
            // row whose type_id is that id. Both carry the current user id.
            for(String id : invitationIds){
                ContentValues invite = new ContentValues(3);
                invite.put("id", id);
                invite.put("type", "house");
                invite.put("user_id", AppPreferences.getUserId(getActivity()));

                getActivity().getContentResolver().insert(PieBudgetContentProvider.invitesUri, invite);

                ContentValues event = new ContentValues(4);
                event.put("action", Integer.valueOf(1));
                event.put("type", Integer.valueOf(3));
                event.put("type_id", id);
                event.put("user_id", AppPreferences.getUserId(getActivity()));

                getActivity().getContentResolver().insert(PieBudgetContentProvider.eventsUri, event);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.fragment_house_restricted, menu);

        MenuItem subscribeUserItem = menu.findItem(R.id.fragment_house_restricted_action_invite_user);
        assert(subscribeUserItem != null);

        // The invite item appears only while a subscription is active.
        if(PieBudgetApplication.isSubscriptionActive(getActivity())){
            subscribeUserItem.setVisible(true);
        }
        else{
            subscribeUserItem.setVisible(false);
        }

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_house_restricted, container, false);
        assert(view != null);

        TextView subtitleTextView = (TextView)view.findViewById(R.id.fragment_house_restricted_textview_subtitle);
        // The checks run in order. A user who is not signed in gets the sign-in text, a signed-in
        // user without a subscription gets the subscribe text, and a user with both gets the users
        // text.
        if(!PieBudgetApplication.isSignedIn(getActivity()))
            subtitleTextView.setText(getString(R.string.text_house_restricted_subtitle_sign_in));
        else if(!PieBudgetApplication.isSubscriptionActive(getActivity()))
            subtitleTextView.setText(getString(R.string.text_house_restricted_subtitle_subscribe));
        else
            subtitleTextView.setText(getString(R.string.text_house_restricted_subtitle_users));

        AnalyticsTracker.trackScreen("House Restricted Screen");

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Starts as true so a handled invite returns true; every other item goes to the
        // superclass.
        boolean result = true;

        switch(item.getItemId()){
            case R.id.fragment_house_restricted_action_invite_user:
                AnalyticsTracker.trackEvent("House Restricted Screen", "UX", "Invite House User");
                // The invite intent carries the house title, message and deep link, and its result
                // returns under request code 3000.
                Intent inviteIntent = new AppInviteInvitation.IntentBuilder(getString(R.string.title_invite_house))
                                          .setMessage((CharSequence) getString(R.string.text_invite_house))
                                          .setDeepLink(Uri.parse(PieBudgetApplication.inviteHouseUrl))
                                          .setGoogleAnalyticsTrackingId("UA-XXXXXXXX-X")
                                          .build();

                startActivityForResult(inviteIntent, 3000);
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
