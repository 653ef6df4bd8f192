/*
 * Exercises the profile, account, settings, rating and notification flows of the main screen under
 * Robolectric, against a server started for each test. setUp signs up a fresh user, mirrors it
 * into the local provider, stores its token and device account, and launches MainActivity. Every
 * test therefore starts signed in with the activity field ready. assertSignedOut is the shared
 * check used by both paths that end in sign-out: deleting the user and confirming the
 * unsynced-changes prompt. Dialogs are opened through Host.show and confirmed with their positive
 * button, and asynchronous results are awaited with Host.until on toasts or stored state.
 */
package com.ixtazo.piebudget.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.ixtazo.piebudget.Host;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.Rows;
import com.ixtazo.piebudget.account.AccountAuthenticator;
import com.ixtazo.piebudget.contentprovider.PieBudgetContentProvider;
import com.ixtazo.piebudget.helper.ApiClient;
import com.ixtazo.piebudget.helper.AppPreferences;
import com.ixtazo.piebudget.helper.NotificationHelper;
import com.ixtazo.piebudget.model.Account;
import com.ixtazo.piebudget.model.Event;
import com.ixtazo.piebudget.model.User;
import com.ixtazo.piebudget.server.TestServer;
import com.ixtazo.piebudget.service.PieBudgetGcmListenerService;
import com.ixtazo.piebudget.view.accounts.DeleteUserDialogFragment;
import com.ixtazo.piebudget.view.accounts.EditProfileFragment;
import com.ixtazo.piebudget.view.accounts.SettingsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.springframework.web.client.HttpClientErrorException;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private Context context;
    private User me;
    /**
     * Launched in setUp. assertSignedOut reads this instance's next started activity, so sign-out
     * must be triggered from this same activity.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.start();
        context = RuntimeEnvironment.getApplication();
        me = TestServer.signUp(UUID.randomUUID() + "@example.org");
        Rows.setUpUser(me.getId(), me.getEmail());
        AppPreferences.setAuthToken(context, me.getAuthToken());
        AccountAuthenticator.saveUserAccount(context, me);
        activity = (MainActivity) Host.launch(MainActivity.class, null);
    }

    @After
    public void tearDown() {
        Host.closeAll();
    }


    /**
     * Waits for the token to clear, then checks that every part of the session is gone: device
     * accounts of this type, local user rows, and the first-run flag, which must be set again. It
     * also checks for a redirect to SignInActivity.
     */
    private void assertSignedOut() throws Exception {
        Host.until(() -> AppPreferences.getAuthToken(context) == null);
        assertEquals(0, AccountManager.get(context).getAccountsByType(AccountAuthenticator.accountType).length);
        assertEquals(0, Rows.count(PieBudgetContentProvider.usersUri));
        assertTrue(AppPreferences.isFirstRun(context));
        assertEquals(SignInActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editedProfileAndPasswordReachTheServer() throws Exception {
        // Edit dialog prefilled with the user's email and a first and last name; only the first
        // name is changed.
        AlertDialog dialog = Host.show(activity, EditProfileFragment.newInstance(me.getEmail(), "Ann", "Lee"));
        ((android.widget.EditText) dialog.findViewById(R.id.fragment_edit_profile_edittext_first_name)).setText("Anna");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String saved = context.getString(R.string.toast_edit_profile_success);
        Host.until(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        // a name alone leaves the password as it was
        assertEquals("Anna", TestServer.signIn(me.getEmail(), "secret1", null).getFirstName());

        // Clears the first save's toast, so the next wait cannot be satisfied by the earlier
        // message.
        ShadowToast.reset();
        dialog = Host.show(activity, EditProfileFragment.newInstance(me.getEmail(), "Anna", "Lee"));
        ((android.widget.EditText) dialog.findViewById(R.id.fragment_edit_profile_edittext_old_password)).setText("secret1");
        ((android.widget.EditText) dialog.findViewById(R.id.fragment_edit_profile_edittext_new_password)).setText("secret2");
        ((android.widget.EditText) dialog.findViewById(R.id.fragment_edit_profile_edittext_new_password_retyped)).setText("secret2");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.until(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        // Signing in with the new password proves that the password change reached the server and
        // that the first name from the earlier edit was kept.
        assertEquals("Anna", TestServer.signIn(me.getEmail(), "secret2", null).getFirstName());
    }

    @Test
    public void deletingTheUserSignsOut() throws Exception {
        AlertDialog dialog = Host.show(activity, DeleteUserDialogFragment.newInstance());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertSignedOut();
        // The server must now reject the sign-up password. HttpClientErrorException is the
        // expected outcome, and a successful sign-in fails the test.
        try {
            TestServer.signIn(me.getEmail(), "secret1", null);
            fail("the deleted user still signs in");
        } catch (HttpClientErrorException expected) {
        }
    }

    @Test
    public void signOutAsksFirstWhenChangesAreUnsynced() throws Exception {
        // One unsynced create event for an account is enough to make sign-out ask before it
        // discards local data.
        Rows.insert(PieBudgetContentProvider.eventsUri, "action", Event.ACTION_CREATE, "type", Event.TYPE_ACCOUNT, "type_id", "a1", "user_id", me.getId());
        // While signed in, the menu item with id activity_main_action_sign_in starts the sign-out
        // path.
        shadowOf(activity).clickMenuItem(R.id.activity_main_action_sign_in);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The token is still present while the prompt waits, so nothing is cleared before
        // confirmation.
        assertNotNull(AppPreferences.getAuthToken(context));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertSignedOut();
    }

    @Test
    public void settingsStoreTheCurrencyAndQueueIt() throws Exception {
        // The invite count feeds the settings summary checked at the end of this test.
        AppPreferences.setInvitesCount(context, 3);
        // Drawer position 10 opens settings. Its fragment is found in the framework fragment
        // manager, not the support one.
        activity.onNavigationDrawerItemSelected(10, "Settings");
        Host.step();
        SettingsFragment settings = (SettingsFragment) activity.getFragmentManager().findFragmentByTag("fragment");
        // Writing the preference directly is expected to trigger the settings change handling.
        // commit makes the write synchronous before the step runs.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("currency", "EUR").commit();
        Host.step();
        Cursor user = context.getContentResolver().query(Uri.parse(PieBudgetContentProvider.usersUri + "/" + me.getId()),
                new String[]{"currency"}, null, null, null);
        assertTrue(user.moveToFirst());
        assertEquals("EUR", user.getString(0));
        user.close();
        // Exactly one queued user event is expected, coming from the currency change.
        assertEquals(1, Rows.count(Uri.parse(PieBudgetContentProvider.userEventsUri + "/" + me.getId())));
        // The summary shows the count of 3 set at the start of the test.
        assertEquals("Invite friends to Pie Budget (3 invited)", settings.findPreference("invite").getSummary().toString());
    }

    @Test
    public void theRatePromptShowsOnceAndOpensTheStore() throws Exception {
        // Launching the activity in setUp is enough to mark the rate prompt as shown.
        assertTrue("the rate prompt was not marked shown", AppPreferences.isRate(context));
        // The listener is clicked directly with no view and must start a store view intent for
        // this package.
        new RateAppClickListener(activity).onClick(null);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.ixtazo.piebudget", store.getDataString());
    }

    @Test
    public void subscribeActionOpensTheMainScreenAndPushStartsASync() throws Exception {
        NotificationHelper.showNoSubscriptionNotification(context);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // Building the action activity with no extras is expected to open the main screen with the
        // "subscribe" flag set and to dismiss the notification.
        NotificationActionActivity action = Robolectric.buildActivity(NotificationActionActivity.class).setup().get();
        Intent main = shadowOf(action).getNextStartedActivity();
        assertTrue(main.getBooleanExtra("subscribe", false));
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // another device of the same user adds an account, and the server pushes a sync message
        Account account = new Account();
        account.setId("pushed");
        account.setName("Wallet");
        account.setCurrency("USD");
        account.setUserId(me.getId());
        // The account is created through a separate sign-in session, so it reaches the server
        // without passing through this device's local queue.
        ApiClient.createAccount(account, TestServer.signIn(me.getEmail(), "secret1", null).getAuthToken());
        Bundle data = new Bundle();
        // The message carries type "1" and this user's id. After one step, the account created on
        // the server must exist in the local provider.
        data.putString("messageType", "1");
        data.putString("userId", me.getId());
        Robolectric.buildService(PieBudgetGcmListenerService.class).create().get().onMessageReceived("server", data);
        Host.step();
        assertEquals(1, Rows.count(Uri.parse(PieBudgetContentProvider.accountsUri + "/pushed")));
    }
}
