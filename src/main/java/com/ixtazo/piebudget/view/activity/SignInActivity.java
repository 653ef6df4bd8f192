/*
 * Offers email, Google and Facebook sign-in, sign-up, password recovery and a skip option, and
 * accepts app invitations. Button clicks go to separate listener objects built with this activity.
 * A Google sign-in runs on a GoogleSignInThread once googleApiClient reports onConnected. A failed
 * connection may launch the Play Services resolution screen, whose result comes back to
 * onActivityResult under request code 4000. A SpiceManager, started in onStart and stopped in
 * onStop, carries the "sign_in" request, and local broadcast receivers for "registration_complete"
 * (onResume to onPause) and for invitations (onStart to onStop) feed events back in.
 */
package com.ixtazo.piebudget.view.activity;

import com.octo.android.robospice.SpiceManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.andreabaccega.widget.FormEditText;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.helper.AnalyticsTracker;
import com.ixtazo.piebudget.model.User;
import com.ixtazo.piebudget.service.SpiceService;

public class SignInActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    static final String TAG = SignInActivity.class.getSimpleName();
    FormEditText emailField = null;
    EditText passwordField = null;
    ProgressDialog progressDialog;
    SpiceManager spiceManager = null;

    GoogleApiClient googleApiClient;
    /**
     * Checked in onConnectionFailed to decide whether a failure should open a resolution screen.
     * It is cleared on connection and when the resolution screen returns without RESULT_OK.
     */
    boolean signInRequested;
    /**
     * True while a resolution screen launched under request code 4000 is open, so further
     * connection failures don't launch a second one.
     */
    private boolean resolvingError;
    /**
     * Holds an invitation intent that arrived before googleApiClient was connected. It is accepted
     * and cleared in onConnected(Bundle).
     */
    private Intent pendingIntent;
    private BroadcastReceiver invitationReceiver;
    private BroadcastReceiver registrationReceiver;
    String invitationId;
    private CallbackManager callbackManager;
    boolean manualAction;

    private View.OnClickListener signInClickListener = new EmailSignInClickListener(this);

    private View.OnClickListener signUpClickListener = new SignUpTextClickListener(this);

    private View.OnClickListener googleSignInClickListener = new GoogleSignInClickListener(this);

    private View.OnClickListener facebookSignInClickListener = new FacebookSignInClickListener(this);

    private View.OnClickListener skipClickListener = new SkipSignInClickListener(this);

    private View.OnClickListener forgotPasswordClickListener = new ForgotPasswordClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        emailField = (FormEditText) findViewById(R.id.activity_sign_in_edittext_email);
        passwordField = (EditText) findViewById(R.id.activity_sign_in_edittext_password);
        Button signInButton = (Button) findViewById(R.id.activity_sign_in_button_sign_in);
        signInButton.setOnClickListener(signInClickListener);
        Button googleSignInButton = (Button) findViewById(R.id.activity_sign_in_button_google_sign_in);
        googleSignInButton.setOnClickListener(googleSignInClickListener);
        Button facebookSignInButton = (Button) findViewById(R.id.activity_sign_in_button_facebook_sign_in);
        facebookSignInButton.setOnClickListener(facebookSignInClickListener);
        Button skipButton = (Button) findViewById(R.id.activity_sign_in_button_skip);
        skipButton.setOnClickListener(skipClickListener);
        TextView signUpTextView = (TextView) findViewById(R.id.activity_sign_in_text_sign_up);
        signUpTextView.setOnClickListener(signUpClickListener);
        TextView forgotPasswordTextView = (TextView) findViewById(R.id.activity_sign_in_text_forgot_password);
        forgotPasswordTextView.setOnClickListener(forgotPasswordClickListener);
        TextView socialTermsTextView = (TextView) findViewById(R.id.activity_sign_in_text_social_terms);
        String text = getString(R.string.text_sign_in_terms) + " <font color=\"#ff4081\"><a href=\"https://www.vendor.example/#!/terms-of-use\">terms</a></font> " + getString(R.string.text_and) + " <font color=\"#ff4081\"><a href=\"https://www.vendor.example/#!/privacy-policy\">privacy</a></font>.";
        socialTermsTextView.setText(Html.fromHtml(text));
        // Html.fromHtml turns the anchors into link spans, and LinkMovementMethod makes those
        // spans respond to taps inside the TextView.
        socialTermsTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // An invitation id from the launching intent; handleInvitation overwrites it with the id
        // from a referral.
        invitationId = getIntent().getStringExtra("invitation_id");
        manualAction = getIntent().getBooleanExtra("manual_action", false);
        if (manualAction) {
            skipButton.setVisibility(View.GONE);
        }
        
        spiceManager = new SpiceManager(SpiceService.class);

        FacebookSdk.sdkInitialize(getApplicationContext());

        // The client asks for both the invitation and Plus APIs, with profile and email scopes.
        // Its connection outcomes arrive in onConnected, onConnectionSuspended and
        // onConnectionFailed below.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(AppInvite.API)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_PROFILE)
                .addScope(new Scope("email"))
                .build();

        registrationReceiver = new SignInCompleteReceiver(this);

        // The same check runs again in onResume, so Play Services availability is rechecked each
        // time the screen returns to the foreground.
        checkPlayServices();

        // Facebook login results arrive through onActivityResult, which forwards them to this
        // callbackManager and so to FacebookLoginCallback.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookLoginCallback(this));

        AnalyticsTracker.trackScreen("Sign In Screen");
    }

    @Override
    protected void onPause() {
        // Paired with the registration in onResume, so the "registration_complete" receiver only
        // hears broadcasts while the activity is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When the activity comes back after being stopped, this attaches a fresh callback to a
        // "sign_in" request still running in the spice service, so its result still reaches this
        // screen. If no such request is pending, nothing is attached.
        spiceManager.addListenerIfPending(User.class, "sign_in", new SignInCallback(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkPlayServices();
        LocalBroadcastManager.getInstance(this).registerReceiver(
                registrationReceiver,
                new IntentFilter("registration_complete"));
    }

    @Override
    public void onStart() {
        super.onStart();
        // The spice service is bound here and released with shouldStop in onStop, which ties
        // requests to the visible lifetime; onRestart relies on this to pick them up again.
        spiceManager.start(this);

        // Register receiver for invitations
        invitationReceiver = new PlayServicesEventReceiver(this);

        // A new receiver is built on every start and unregistered in onStop, so each start and
        // stop pair handles exactly one registration.
        IntentFilter filter = new IntentFilter(getString(R.string.intent_action_invite));
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.registerReceiver(invitationReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        spiceManager.shouldStop();
        
        if (googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }

        // Unregister receiver for invitations
        if (invitationReceiver != null) {
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
            lbm.unregisterReceiver(invitationReceiver);
        }
    }

    // Handle incoming invitation
    void handleInvitation(Intent intent) {

        // Extract information from the intent
        if (AppInviteReferral.hasReferral(intent)) {
            // Overwrites any id taken from the launching intent, so an id from a referral takes
            // precedence.
            this.invitationId = AppInviteReferral.getInvitationId(intent);
            
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.title_dialog_invitation_app));
            builder.setMessage(getString(R.string.title_dialog_invitation_app_text));
            builder.setPositiveButton(getString(R.string.text_ok), null);
            builder.setCancelable(false);
            builder.show();
            
            // With no connection yet, the intent is kept in pendingIntent and accepted in
            // onConnected(Bundle).
            if (googleApiClient.isConnected()) {
                // Since we are already connected, accept the invitation
                acceptInvitation(intent);
            } else {
                // Accepted later, once the client is connected
                Log.w(TAG, "GoogleAPIClient not connected, can't update invitation.");
                pendingIntent = intent;
            }
        }
    }

    /**
     * Runs the Google sign-in work on a separate thread. It is called from onConnected and after a
     * request-3000 result that returns RESULT_OK.
     */
    final void startSignInTask() {
        (new GoogleSignInThread(this)).start();
    }

    private void acceptInvitation(Intent intent) {
        String invitationId = AppInviteReferral.getInvitationId(intent);
        // An invitation opened through the store is reported as an install before the invitation
        // is converted.
        if (AppInviteReferral.isOpenedFromPlayStore(intent)) {
            AppInvite.AppInviteApi.updateInvitationOnInstall(googleApiClient, invitationId);
        }
        AppInvite.AppInviteApi.convertInvitation(googleApiClient, invitationId);
    }

    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Zero is ConnectionResult.SUCCESS; any other code means Play Services is missing,
        // disabled or out of date.
        if (resultCode != 0) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // A recoverable error shows the platform dialog under request code 2000 and keeps
                // the activity open. Otherwise the user gets a toast and the activity finishes.
                // Both paths return false.
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, 2000).show();
            } else {
                Log.i(TAG, "This device does not have Google Play Services installed and is not supported.");
                assert getApplicationContext() != null;
                Toast.makeText(getApplicationContext(), R.string.toast_play_services_unavailable, Toast.LENGTH_LONG).show();
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onConnectionSuspended(int num) {
        // On suspension the client reconnects, which leads back to onConnected and so to another
        // sign-in attempt.
        googleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle arg0) {
        // Clearing the flag first means a later failure won't open a resolution screen unless
        // sign-in is requested again.
        signInRequested = false;
        
        // The dialog is not cancelable, so the user can't dismiss it; it is kept in the
        // progressDialog field.
        progressDialog = new ProgressDialog(SignInActivity.this);
        progressDialog.setMessage(getResources().getText(R.string.text_loading));
        progressDialog.setCancelable(false);
        progressDialog.show();
        startSignInTask();

        // Accepting an invitation needs a connected client, which is guaranteed here. The intent
        // is cleared afterward so it is accepted only once.
        if (pendingIntent != null) {
            acceptInvitation(pendingIntent);
            pendingIntent = null;
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A failure leads to a resolution screen only when none is already open, sign-in was
        // requested and the result offers a resolution. In every other case the failure is
        // ignored.
        if (!resolvingError) {
            if (signInRequested) {
                if (connectionResult.hasResolution()) {
                    try {
                        connectionResult.startResolutionForResult(this, 4000);
                        // Set only after the launch succeeds; onActivityResult clears it when
                        // request 4000 returns.
                        resolvingError = true;
                    } catch (IntentSender.SendIntentException e) {
                        // There was an error with the resolution intent. Try connecting again.
                        resolvingError = false;
                        googleApiClient.connect();
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the return from the resolution screen. A result other than RESULT_OK drops the
        // sign-in request. In either case the flag is cleared and the client reconnects if it is
        // not connected. If the reconnect fails again, the cleared sign-in flag keeps
        // onConnectionFailed from opening another resolution screen.
        if (requestCode == 4000) {
            if (resultCode != RESULT_OK) {
                signInRequested = false;
            }
            resolvingError = false;
            if (!googleApiClient.isConnected()) {
                googleApiClient.reconnect();
            }
        } else if (requestCode == 3000 &&
                resultCode == RESULT_OK) {
            startSignInTask();
        }

        // Every result, including those handled above, is passed to the Facebook callbackManager,
        // which acts only on its own login results.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
