/*
 * Collects email, first name, last name and a password typed twice for account creation; clicks on
 * the sign-up button are handled by a SignUpClickListener built with this activity. The
 * SpiceManager is started in onStart and stopped in onStop, and onRestart re-attaches a
 * SignUpCallback to any "sign_up" request still pending. The up arrow in the toolbar closes the
 * screen.
 */
package com.ixtazo.piebudget.view.activity;

import com.octo.android.robospice.SpiceManager;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.andreabaccega.widget.FormEditText;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.helper.AnalyticsTracker;
import com.ixtazo.piebudget.service.SpiceService;

public class SignUpActivity extends AppCompatActivity {
    FormEditText emailField = null;
    FormEditText firstNameField = null;
    FormEditText lastNameField = null;
    EditText passwordField = null;
    EditText retypedPasswordField = null;
    SpiceManager spiceManager = null;
    ProgressDialog progressDialog;

    /**
     * Built during construction, before onCreate attaches it to the button.
     */
    private View.OnClickListener signUpClickListener = new SignUpClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        emailField = (FormEditText) findViewById(R.id.activity_sign_up_edittext_email);
        firstNameField = (FormEditText) findViewById(R.id.activity_sign_up_edittext_first_name);
        lastNameField = (FormEditText) findViewById(R.id.activity_sign_up_edittext_last_name);
        passwordField = (EditText) findViewById(R.id.activity_sign_up_edittext_password);
        retypedPasswordField = (EditText) findViewById(R.id.activity_sign_up_edittext_password_retyped);
        Button signUpButton = (Button) findViewById(R.id.activity_sign_up_button_sign_up);
        signUpButton.setOnClickListener(signUpClickListener);
        TextView textView = (TextView) findViewById(R.id.activity_sign_up_text_terms);
        String text = getString(R.string.text_sign_up_terms) + " <font color=\"#ff4081\"><a href=\"https://www.vendor.example/#!/terms-of-use\">terms</a></font> " + getString(R.string.text_and) + " <font color=\"#ff4081\"><a href=\"https://www.vendor.example/#!/privacy-policy\">privacy</a></font>.";
        textView.setText(Html.fromHtml(text));
        // LinkMovementMethod makes the terms and privacy anchors produced by Html.fromHtml respond
        // to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        spiceManager = new SpiceManager(SpiceService.class);

        AnalyticsTracker.trackScreen("Sign Up Screen");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The up arrow closes this screen instead of navigating to a parent; every other item
            // is passed to the superclass.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A sign-up request that outlived the stop keeps running in the service. This gives it a
        // new callback so the result still reaches this screen. The request is matched by the
        // String result type and the "sign_up" key.
        spiceManager.addListenerIfPending(String.class, "sign_up", new SignUpCallback(this));
    }

    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(this);
    }

    @Override
    public void onStop() {
        // Releases the spice service and leaves pending requests for onRestart to pick up.
        spiceManager.shouldStop();
        super.onStop();
    }
}
