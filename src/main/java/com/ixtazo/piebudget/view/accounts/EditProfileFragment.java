/*
 * Shows a modal profile-editing dialog and holds the state its two helper classes share.
 * newInstance stores the email and names in the arguments, onCreate copies them into fields, and
 * onCreateDialog builds the form and fills it on first creation. onStart starts the SpiceManager
 * and attaches EditProfileSaveListener to the submit button. That listener validates, writes the
 * edited values back into this fragment's fields, shows progressDialog and runs the request.
 * EditProfileResultCallback later reads those same fields and dismisses both dialogs. onStop stops
 * the manager.
 */
package com.ixtazo.piebudget.view.accounts;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.andreabaccega.widget.FormEditText;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.helper.AnalyticsTracker;
import com.ixtazo.piebudget.service.SpiceService;
import com.octo.android.robospice.SpiceManager;

public class EditProfileFragment extends DialogFragment {
    /**
     * These start as the argument values. The save listener overwrites them with the typed text on
     * each submit, and the success callback writes them to the local users row.
     */
    String email;
    String firstName;
    String lastName;
    FormEditText emailField = null;
    FormEditText firstNameField = null;
    FormEditText lastNameField = null;
    EditText oldPasswordField = null;
    EditText newPasswordField = null;
    EditText retypedPasswordField = null;
    /**
     * The save listener creates this just before a request runs, and the result callback dismisses
     * it, so it only exists once a submit has passed validation.
     */
    ProgressDialog progressDialog;
    SpiceManager spiceManager;

    public static EditProfileFragment newInstance(String email, String firstName, String lastName) {
        EditProfileFragment fragment = new EditProfileFragment();
        Bundle arguments = new Bundle();
        arguments.putString("email", email);
        arguments.putString("first_name", firstName);
        arguments.putString("last_name", lastName);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here but started only in onStart and stopped in onStop, so requests can run only
        // while the fragment is started.
        spiceManager = new SpiceManager(SpiceService.class);

        if (getArguments() != null) {
            email = getArguments().getString("email");
            firstName = getArguments().getString("first_name");
            lastName = getArguments().getString("last_name");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Set dialog title
        String title = getString(R.string.title_dialog_edit_profile);
        AlertDialog dialog;

        // Inflate the layout
        assert getActivity() != null;
        @SuppressLint("InflateParams") View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_edit_profile, null);

        // Display the title
        assert view != null;
        ((TextView) view.findViewById(R.id.fragment_edit_profile_textview_title)).setText(title);

        // Initialize the field mapping
        emailField = (FormEditText) view.findViewById(R.id.fragment_edit_profile_edittext_email);
        firstNameField = (FormEditText) view.findViewById(R.id.fragment_edit_profile_edittext_first_name);
        lastNameField = (FormEditText) view.findViewById(R.id.fragment_edit_profile_edittext_last_name);
        oldPasswordField = (EditText) view.findViewById(R.id.fragment_edit_profile_edittext_old_password);
        newPasswordField = (EditText) view.findViewById(R.id.fragment_edit_profile_edittext_new_password);
        retypedPasswordField = (EditText) view.findViewById(R.id.fragment_edit_profile_edittext_new_password_retyped);

        // If the dialog is created fresh rather than restored
        if (savedInstanceState == null) {
            // Load values
            emailField.setText(email);
            firstNameField.setText(firstName);
            lastNameField.setText(lastName);
        }

        // Build the dialog
        dialog =
                new AlertDialog.Builder(getActivity())
                        .setView(view)
                        .setPositiveButton(R.string.text_submit, null)
                        .setNegativeButton(R.string.text_cancel, null)
                        .create();

        // Log screen view
        AnalyticsTracker.trackScreen("Edit User Screen");

        // Taps outside the dialog do not cancel it, so a half-filled form is dropped only through
        // Cancel or back.
        dialog.setCanceledOnTouchOutside(false);
        // Keeps the soft keyboard hidden when the dialog opens, even though the form starts with
        // editable fields.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This must be started before EditProfileSaveListener can execute a request; the activity
        // is the context the service runs against.
        spiceManager.start(getActivity());

        // Make submit button custom validation
        AlertDialog dialog = (AlertDialog) getDialog();
        // The submit button was built with no listener and gets its real one here. An AlertDialog
        // button dismisses the dialog after a click, but replacing the button's own click listener
        // keeps the dialog open until the callback calls dismiss. getButton returns the button
        // only once the dialog is shown, which has happened by onStart.
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assert positiveButton != null;
        positiveButton.setOnClickListener(new EditProfileSaveListener(this));
    }

    @Override
    public void onStop() {
        super.onStop();
        spiceManager.shouldStop();
    }
}
