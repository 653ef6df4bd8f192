/*
 * Drives the house features end to end under Robolectric, against a replacement server started for
 * each test. It covers accepting a house invite, the rule that the inviter must be subscribed,
 * invites opened while signed out, sending invites, leaving a house and the restricted house
 * screen. setUp signs up a fresh user on the server and mirrors it into the local provider, and
 * tests that need a session call signInHere first. Invites are opened by launching MainActivity
 * with invitation extras and confirming the dialog it shows. Results that arrive asynchronously
 * are awaited with Host.until on a toast or on view state, and tearDown closes everything Host
 * started.
 */
package com.ixtazo.piebudget.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.ixtazo.piebudget.Host;
import com.ixtazo.piebudget.PieBudgetApplication;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.Rows;
import com.ixtazo.piebudget.account.AccountAuthenticator;
import com.ixtazo.piebudget.contentprovider.PieBudgetContentProvider;
import com.ixtazo.piebudget.helper.ApiClient;
import com.ixtazo.piebudget.helper.AppPreferences;
import com.ixtazo.piebudget.model.Invite;
import com.ixtazo.piebudget.model.User;
import com.ixtazo.piebudget.server.ReplacementServer;
import com.ixtazo.piebudget.server.TestServer;
import com.ixtazo.piebudget.sync.SyncAdapter;
import com.ixtazo.piebudget.view.accounts.HouseFragment;
import com.ixtazo.piebudget.view.accounts.LeaveHouseDialogFragment;
import com.ixtazo.piebudget.view.accounts.RestrictedHouseFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class HouseTest {
    /**
     * Kept from Host.start so houseInvite can give an inviter a subscription directly on the
     * server.
     */
    private ReplacementServer server;
    private Context context;
    private User me;

    @Before
    public void setUp() throws Exception {
        server = Host.start();
        context = RuntimeEnvironment.getApplication();
        // A random address keeps this user apart from users signed up by earlier tests on the same
        // server.
        me = TestServer.signUp(UUID.randomUUID() + "@example.org");
        // Local user row matching the server user, so provider URIs built from me.getId() find it.
        Rows.setUpUser(me.getId(), me.getEmail());
    }

    @After
    public void tearDown() {
        Host.closeAll();
    }

    /**
     * Stores both the auth token and the device account. Tests that skip this run signed out, and
     * the signed-out invite and restricted-screen tests depend on that.
     */
    private void signInHere() {
        AppPreferences.setAuthToken(context, me.getAuthToken());
        AccountAuthenticator.saveUserAccount(context, me);
    }

    /** An inviter on the server with a house invite for this user, as the inviter's sync uploads it. */
    private String houseInvite(boolean subscribed) throws Exception {
        String email = UUID.randomUUID() + "@example.org";
        User inviter = TestServer.signUp(email);
        // Only the subscribed case gets a far-future premium end date, so houseInvite(false)
        // yields an inviter whose invite must be refused.
        if (subscribed) {
            server.subscribe(email, "2099-01-01 00:00:00");
        }
        Invite invite = new Invite();
        invite.setId(UUID.randomUUID().toString());
        invite.setType("house");
        invite.setUserId(inviter.getId());
        // Returns the server-assigned invite id, which openInvite passes on as the invitation id
        // extra.
        return ApiClient.createInvite(invite, inviter.getAuthToken()).getId();
    }

    /**
     * Launches the main screen as if opened from an invite link and clicks the positive button of
     * the latest dialog. That dialog must be an AlertDialog shown by the launch, or the cast
     * fails.
     */
    private Activity openInvite(String invitationId, String link) throws Exception {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(AppInviteReferral.EXTRA_INVITATION_ID, invitationId);
        intent.putExtra(AppInviteReferral.EXTRA_DEEP_LINK, link);
        Activity activity = Host.launch(MainActivity.class, intent);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work started by the click run before the caller inspects started activities or
        // toasts.
        Host.step();
        return activity;
    }

    @Test
    public void anAcceptedHouseInviteShowsTheMembers() throws Exception {
        signInHere();
        MainActivity activity = (MainActivity) openInvite(houseInvite(true), PieBudgetApplication.inviteHouseUrl);
        String joined = context.getString(R.string.toast_invite_house_update_success);
        // The accept call completes asynchronously, so the test polls for the success toast
        // instead of asserting right away.
        Host.until(() -> joined.equals(ShadowToast.getTextOfLatestToast()));

        // The house id is checked only after an explicit sync, so this test requires that sync to
        // bring it down from the server.
        SyncAdapter.requestSync(context, me.getId(), new Bundle());
        Host.step();
        assertNotNull("the house id did not arrive with the sync", AppPreferences.getHouseId(context));
        // Drawer position 5 with the label House opens the house screen, which is placed under the
        // fragment tag "fragment".
        activity.onNavigationDrawerItemSelected(5, "House");
        Host.step();
        assertEquals(HouseFragment.class, activity.getSupportFragmentManager().findFragmentByTag("fragment").getClass());
        ListView members = activity.findViewById(R.id.fragment_users_list_listview);
        // Polls until the adapter exists and holds two members: the inviter and this user.
        Host.until(() -> members.getAdapter() != null && members.getAdapter().getCount() == 2);
    }

    @Test
    public void aHouseInviteNeedsTheInvitersSubscription() throws Exception {
        signInHere();
        openInvite(houseInvite(false), PieBudgetApplication.inviteHouseUrl);
        String refused = context.getString(R.string.toast_invite_house_update_error_subscription);
        Host.until(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        // A refused invite must leave no house id stored locally.
        assertNull(AppPreferences.getHouseId(context));
    }

    @Test
    public void signedOutInvitesGoToSignInWithTheirId() throws Exception {
        // No signInHere call, so the invite is expected to be handed to SignInActivity with its id
        // in the "invitation_id" extra.
        Activity activity = openInvite("house-invite", PieBudgetApplication.inviteHouseUrl);
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals("house-invite", signIn.getStringExtra("invitation_id"));

        // An app invite shows the app-invitation dialog text instead, yet still forwards its id to
        // sign-in.
        activity = openInvite("app-invite", PieBudgetApplication.inviteAppUrl);
        assertEquals(context.getString(R.string.title_dialog_invitation_app_text),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals("app-invite", shadowOf(activity).getNextStartedActivity().getStringExtra("invitation_id"));
    }

    @Test
    public void sentInvitesAreQueuedAndLeavingReachesTheServer() throws Exception {
        signInHere();
        // Setting a house id directly lets the house screen open without going through an invite.
        AppPreferences.setHouseId(context, "house-1");
        MainActivity activity = (MainActivity) Host.launch(MainActivity.class, null);
        activity.onNavigationDrawerItemSelected(5, "House");
        Host.step();
        HouseFragment house = (HouseFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment");
        house.onOptionsItemSelected(new RoboMenuItem(R.id.fragment_house_action_invite_user));
        // The invite action starts an activity for a result whose data is the house invite URL.
        Intent share = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PieBudgetApplication.inviteHouseUrl, share.getDataString());
        Intent result = new Intent().putExtra(AppInviteInvitation.EXTRA_INVITATION_IDS, new String[]{"inv-1", "inv-2"});
        // Simulates the invite screen returning two ids for request code 2000. Each id is expected
        // to add one local invite row and one queued user event, hence the two counts of 2.
        house.onActivityResult(2000, Activity.RESULT_OK, result);
        assertEquals(2, Rows.count(PieBudgetContentProvider.invitesUri));
        assertEquals(2, Rows.count(Uri.parse(PieBudgetContentProvider.userEventsUri + "/" + me.getId())));

        // Confirms the leave dialog; its success is observed only through the toast.
        Host.show(activity, LeaveHouseDialogFragment.newInstance()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String left = context.getString(R.string.toast_leave_house_success);
        Host.until(() -> left.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void restrictedHouseSaysWhatIsMissing() throws Exception {
        MainActivity activity = (MainActivity) Host.launch(MainActivity.class, null);
        activity.onNavigationDrawerItemSelected(5, "House");
        Host.step();
        assertEquals(RestrictedHouseFragment.class, activity.getSupportFragmentManager().findFragmentByTag("fragment").getClass());
        assertEquals(context.getString(R.string.text_house_restricted_subtitle_sign_in),
                ((TextView) activity.findViewById(R.id.fragment_house_restricted_textview_subtitle)).getText().toString());
    }
}
