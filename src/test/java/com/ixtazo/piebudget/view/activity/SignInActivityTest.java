/*
 * Drives the sign-in screen through Robolectric against TestServer. Each test fills or clicks the
 * activity's real views, then waits through Host until the outcome appears as a toast, a finishing
 * activity or a stored preference. It then checks preferences, content-provider rows and the next
 * started intent. Host is started before every launch and closed after every test, so each test
 * begins from the same state. Accounts made with TestServer.signUp are signed into with the
 * password secret1, which the first test shows they accept.
 */
package com.ixtazo.piebudget.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.ixtazo.piebudget.Host;
import com.ixtazo.piebudget.PieBudgetApplication;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.account.AccountAuthenticator;
import com.ixtazo.piebudget.contentprovider.PieBudgetContentProvider;
import com.ixtazo.piebudget.helper.AppPreferences;
import com.ixtazo.piebudget.receiver.ReferrerReceiver;
import com.ixtazo.piebudget.server.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {
    private SignInActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.start();
        // MainActivity is launched rather than SignInActivity, and the cast makes setUp fail
        // unless what Host.launch returns for it is the sign-in screen.
        activity = (SignInActivity) Host.launch(MainActivity.class, null);
    }

    @After
    public void tearDown() {
        Host.closeAll();
    }

    /**
     * Fills both fields and presses the sign-in button as a user would, so the activity's own
     * validation and request code run; it does not wait for any result.
     */
    private void signIn(String email, String password) throws Exception {
        activity.emailField.setText(email);
        activity.passwordField.setText(password);
        activity.findViewById(R.id.activity_sign_in_button_sign_in).performClick();
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns, so two calls in one test
     * give the first and then the second started activity, and null once none is left.
     */
    private Intent nextActivity() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void emailSignInSavesTheUserSyncsAndOpensTheWizard() throws Exception {
        TestServer.signUp("signin@example.org");
        signIn("signin@example.org", "secret1");
        // Waits for the stored token and the finishing activity together, so the user id, device
        // account, sync and next-activity checks below all see the completed flow.
        Host.until(() -> AppPreferences.getAuthToken(activity) != null && activity.isFinishing());

        String userId = AppPreferences.getUserId(activity);
        // The signed-in user must also exist as a device account, looked up by the user id just
        // stored.
        assertNotNull(AccountAuthenticator.getAccountByUserId(activity, userId));
        Cursor users = activity.getContentResolver().query(PieBudgetContentProvider.usersUri, new String[]{"email"}, null, null, null);
        // An empty users table means the first sync never ran, hence the message; the stored email
        // is then compared with the one used to sign in.
        assertTrue("the first sync did not run", users.moveToFirst());
        assertEquals("signin@example.org", users.getString(0));
        users.close();
        // After a first sign-in, the next screen is the setup wizard.
        assertEquals(SetupActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheUnauthorizedMessage() throws Exception {
        TestServer.signUp("wrong@example.org");
        signIn("wrong@example.org", "not-the-password");
        String expected = activity.getString(R.string.toast_sign_in_error_unauthorized);
        Host.until(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        // A refused sign-in stores no token.
        assertNull(AppPreferences.getAuthToken(activity));
    }

    @Test
    public void aLocalIdTakenOnTheServerIsReplacedWithItsEnvelopes() throws Exception {
        // takenId is a real server user's id; giving it to the local user below makes the local id
        // clash with one on the server.
        String takenId = TestServer.signUp("taken@example.org").getId();
        TestServer.signUp("local@example.org");
        ContentValues values = new ContentValues();
        values.put("id", takenId);
        activity.getContentResolver().insert(PieBudgetContentProvider.usersUri, values);
        values = new ContentValues();
        values.put("id", "env-local");
        values.put("parent_id", takenId);
        values.put("parent_type", "user");
        // An envelope owned by that local user, so the test can see it follow the user to a new
        // id.
        activity.getContentResolver().insert(PieBudgetContentProvider.envelopesUri, values);
        // Makes takenId the current user before signing in as the other account.
        AppPreferences.setUserId(activity, takenId);

        signIn("local@example.org", "secret1");
        String expected = activity.getString(R.string.toast_sign_in_error_conflict);
        // The conflict toast is the signal that the clash was handled.
        Host.until(() -> expected.equals(ShadowToast.getTextOfLatestToast()));

        String newId = AppPreferences.getUserId(activity);
        Cursor envelope = activity.getContentResolver().query(Uri.parse(PieBudgetContentProvider.envelopesUri + "/env-local"),
                new String[]{"parent_id"}, null, null, null);
        assertTrue(envelope.moveToFirst());
        // The envelope's parent_id must now be the user id stored after sign-in, and the next
        // check makes sure that id is no longer the taken one.
        assertEquals(newId, envelope.getString(0));
        envelope.close();
        assertTrue(!takenId.equals(newId));
    }

    @Test
    public void badFieldsShakeAndSendNothing() throws Exception {
        signIn("not an email", "short");
        // Each invalid field has an animation (the shake) set at once, with no wait, so validation
        // runs synchronously on the click.
        assertNotNull(activity.emailField.getAnimation());
        assertNotNull(activity.passwordField.getAnimation());
        // No service was started, so nothing was sent; Robolectric's peekNextStartedService gives
        // null when none is queued.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
    }

    @Test
    public void googleAndFacebookEndInTheAppsOwnMessage() throws Exception {
        String refused = activity.getString(R.string.toast_sign_in_error_unauthorized);
        activity.findViewById(R.id.activity_sign_in_button_google_sign_in).performClick();
        // Both buttons are expected to end in the app's own unauthorized message rather than any
        // error from the sign-in libraries.
        Host.until(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        // Clears the recorded toast so that the second wait cannot pass on the first button's
        // message.
        ShadowToast.reset();
        activity.findViewById(R.id.activity_sign_in_button_facebook_sign_in).performClick();
        Host.until(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(AppPreferences.getAuthToken(activity));
    }

    @Test
    public void forgotPasswordAndTermsOpenTheirPages() {
        activity.findViewById(R.id.activity_sign_in_text_forgot_password).performClick();
        Intent forgot = nextActivity();
        assertEquals(Intent.ACTION_VIEW, forgot.getAction());
        // The forgot-password link starts a VIEW intent whose URL ends in that fragment.
        assertTrue(forgot.getDataString().endsWith("#!/forgot-password"));
        TextView terms = activity.findViewById(R.id.activity_sign_in_text_social_terms);
        URLSpan[] links = ((android.text.Spanned) terms.getText()).getSpans(0, terms.length(), URLSpan.class);
        // The terms text holds exactly two links, and the first is expected to be the terms of
        // use.
        assertEquals(2, links.length);
        // URLSpan.onClick starts a VIEW intent for its URL from the view's context, which
        // nextActivity then returns.
        links[0].onClick(terms);
        assertTrue(nextActivity().getDataString().endsWith("#!/terms-of-use"));
    }

    @Test
    public void anInstallReferrerInvitationIsKeptForSignIn() throws Exception {
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER");
        // Built like a Play Store install-referrer broadcast: the extra is a query string, and the
        // deep link is encoded so that its own characters, such as & and =, don't split it.
        referrer.putExtra("referrer", "invitation_id=inv-9&deep_link=" + Uri.encode(PieBudgetApplication.inviteAppUrl));
        new ReferrerReceiver().onReceive(activity, referrer);
        // Runs one Host step so that what the receiver set off reaches the activity before the
        // checks.
        Host.step();
        assertEquals("inv-9", activity.invitationId);
        // The latest dialog must be the app-invitation one, read from the platform's message view.
        assertEquals(activity.getString(R.string.title_dialog_invitation_app_text),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void skipMakesALocalUserAndOpensTheWizard() throws Exception {
        // Skip opens a confirmation dialog, and pressing its positive button goes ahead without
        // any server.
        activity.findViewById(R.id.activity_sign_in_button_skip).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.step();

        String userId = AppPreferences.getUserId(activity);
        Cursor users = activity.getContentResolver().query(PieBudgetContentProvider.usersUri, new String[]{"id"}, null, null, null);
        assertTrue(users.moveToFirst());
        // The local user row's id must match the id kept in preferences.
        assertEquals(userId, users.getString(0));
        users.close();
        assertEquals(SetupActivity.class.getName(), nextActivity().getComponent().getClassName());
    }
}
