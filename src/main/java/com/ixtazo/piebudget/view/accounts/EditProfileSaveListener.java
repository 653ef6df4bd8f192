/*
 * Validates the profile form when submit is tapped and sends the update only if every check
 * passes. Each check is folded into dataValid with &=, so every field is still tested, and each
 * failing one shakes even after an earlier failure. The values go back into the owning fragment's
 * fields, a progress dialog is shown, and an UpdateUserRequest runs through the fragment's
 * SpiceManager with EditProfileResultCallback as its listener.
 */
package com.ixtazo.piebudget.view.accounts;

import android.app.ProgressDialog;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.helper.AnalyticsTracker;
import com.ixtazo.piebudget.helper.AppPreferences;
import com.ixtazo.piebudget.model.User;
import com.ixtazo.piebudget.request.UpdateUserRequest;

class EditProfileSaveListener implements View.OnClickListener {
    final EditProfileFragment fragment;

    EditProfileSaveListener(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        assert fragment.emailField.getText() != null;

        Animation shakeAnimation = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.shake_animation);

        assert shakeAnimation != null;

        // testValidity applies the validators set on each FormEditText. Its result is read once
        // for dataValid and again to decide whether to shake the field.
        boolean dataValid = fragment.emailField.testValidity();
        if (!fragment.emailField.testValidity()) fragment.emailField.startAnimation(shakeAnimation);

        dataValid &= fragment.firstNameField.testValidity();
        if (!fragment.firstNameField.testValidity()) fragment.firstNameField.startAnimation(shakeAnimation);

        dataValid &= fragment.lastNameField.testValidity();
        if (!fragment.lastNameField.testValidity()) fragment.lastNameField.startAnimation(shakeAnimation);

        assert fragment.emailField.getText() != null;
        assert fragment.firstNameField.getText() != null;
        assert fragment.lastNameField.getText() != null;
        assert fragment.oldPasswordField.getText() != null;
        assert fragment.newPasswordField.getText() != null;
        assert fragment.retypedPasswordField.getText() != null;

        // Save the data
        fragment.email = fragment.emailField.getText().toString();
        fragment.firstName = fragment.firstNameField.getText().toString();
        fragment.lastName = fragment.lastNameField.getText().toString();
        String oldPassword = fragment.oldPasswordField.getText().toString();
        String newPassword = fragment.newPasswordField.getText().toString();
        String retypedPassword = fragment.retypedPasswordField.getText().toString();

        // If old password is not left empty
        if (!fragment.oldPasswordField.getText().toString().equals("")) {
            // Check old password field length
            dataValid &= oldPassword.trim().length() >= 6;
            // Password checks run only when the old password box is not empty; otherwise dataValid
            // rests on the email and name checks alone. Lengths are measured after trim, so "
            // abc12 " counts as 5 characters and is rejected.
            if (oldPassword.trim().length() < 6) {
                fragment.oldPasswordField.startAnimation(shakeAnimation);
                fragment.oldPasswordField.setError(fragment.getResources().getText(R.string.toast_password_length_short));
            }

            // Check new password field length
            dataValid &= (newPassword.trim().length() >= 6);
            if (newPassword.trim().length() < 6) {
                fragment.newPasswordField.startAnimation(shakeAnimation);
                fragment.newPasswordField.setError(fragment.getResources().getText(R.string.toast_password_length_short));
            }

            // Match new password to retyped password
            dataValid &= newPassword.equals(retypedPassword);
            // The new and retyped passwords must match exactly, untrimmed, so a trailing space in
            // only one of them fails.
            if (!newPassword.equals(retypedPassword)) {
                fragment.retypedPasswordField.startAnimation(shakeAnimation);
                fragment.retypedPasswordField.setError(fragment.getResources().getText(R.string.toast_password_retype));
            }
        }

        if (dataValid) {
            // Log event
            AnalyticsTracker.trackEvent("Edit User Screen", "User", "Edit User Account");

            // The result callback dismisses this dialog on both success and failure.
            fragment.progressDialog = new ProgressDialog(fragment.getActivity());
            fragment.progressDialog.setMessage(fragment.getResources().getText(R.string.text_loading));
            fragment.progressDialog.show();

            String authToken = AppPreferences.getAuthToken(fragment.getActivity());
            // Both passwords are sent as single-line Base64 (NO_WRAP) of their bytes in the
            // platform default charset.
            oldPassword = Base64.encodeToString(oldPassword.getBytes(), Base64.NO_WRAP);
            newPassword = Base64.encodeToString(newPassword.getBytes(), Base64.NO_WRAP);
            User user = new User();
            user.setEmail(fragment.email);
            user.setFirstName(fragment.firstName);
            user.setLastName(fragment.lastName);
            user.setOldPassword(oldPassword);
            user.setNewPassword(newPassword);

            UpdateUserRequest updateUserRequest = new UpdateUserRequest(user, AppPreferences.getUserId(fragment.getActivity()), authToken);
            // This runs under the cache key "edit_user" with a cache duration of -1L, and the
            // outcome reaches EditProfileResultCallback.
            fragment.spiceManager.execute(updateUserRequest, "edit_user", -1L, new EditProfileResultCallback(fragment));
        }
    }
}
