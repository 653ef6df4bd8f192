/*
 * Fills the sign-up form and presses its button against TestServer, then checks the outcome as a
 * toast, a finishing activity or an account the server now accepts; Host is started before launch
 * and closed after each test.
 */
package com.ixtazo.piebudget.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixtazo.piebudget.Host;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.server.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {
    private SignUpActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.start();
        activity = (SignUpActivity) Host.launch(SignUpActivity.class, null);
    }

    @After
    public void tearDown() {
        Host.closeAll();
    }

    /**
     * First and last names are fixed, so only the email and the two password fields vary between
     * tests.
     */
    private void signUp(String email, String password, String retyped) {
        activity.emailField.setText(email);
        activity.firstNameField.setText("Ann");
        activity.lastNameField.setText("Lee");
        activity.passwordField.setText(password);
        activity.retypedPasswordField.setText(retyped);
        activity.findViewById(R.id.activity_sign_up_button_sign_up).performClick();
    }

    @Test
    public void signUpStoresTheUserAndCloses() throws Exception {
        signUp("new@example.org", "secret1", "secret1");
        Host.until(activity::isFinishing);
        assertEquals(activity.getString(R.string.toast_sign_up_success), ShadowToast.getTextOfLatestToast());
        // Signing in on TestServer with the new credentials proves that the account was really
        // created there.
        assertNotNull(TestServer.signIn("new@example.org", "secret1", null).getAuthToken());
    }

    @Test
    public void aTakenEmailShowsTheConflictMessage() throws Exception {
        TestServer.signUp("taken-up@example.org");
        signUp("taken-up@example.org", "secret1", "secret1");
        String expected = activity.getString(R.string.toast_sign_up_error_conflict);
        Host.until(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        // On a conflict the form must stay open rather than finish.
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void mismatchedPasswordsShakeAndSendNothing() throws Exception {
        signUp("mismatch@example.org", "secret1", "secret2");
        assertNotNull(activity.retypedPasswordField.getAnimation());
        assertEquals(activity.getString(R.string.toast_password_retype), activity.retypedPasswordField.getError().toString());
        // Gives pending work one Host step before checking that the activity still has not
        // finished.
        Host.step();
        assertTrue(!activity.isFinishing());
    }
}
