/*
 * Reacts to the profile update request. On either outcome it closes the progress dialog and shows
 * a long toast. On success it also writes the fragment's email and names into the local users row
 * for the current user id and dismisses the edit dialog. On failure the dialog stays open so the
 * input can be submitted again.
 */
package com.ixtazo.piebudget.view.accounts;

import android.content.ContentValues;
import android.net.Uri;
import android.widget.Toast;

import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.contentprovider.PieBudgetContentProvider;
import com.ixtazo.piebudget.helper.AppPreferences;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

class EditProfileResultCallback implements RequestListener<Void> {
    final EditProfileFragment fragment;

    EditProfileResultCallback(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        assert fragment.getActivity() != null;
        fragment.progressDialog.dismiss();
        Toast.makeText(fragment.getActivity(), fragment.getText(R.string.toast_edit_profile_error), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestSuccess(Void result) {
        assert fragment.getActivity() != null;
        fragment.progressDialog.dismiss();
        Toast.makeText(fragment.getActivity(), fragment.getText(R.string.toast_edit_profile_success), Toast.LENGTH_LONG).show();

        // The row URI is usersUri followed by a slash and the stored user id, for example usersUri
        // + "/42" for user id 42.
        Uri updateUri = Uri.parse(PieBudgetContentProvider.usersUri + "/" + AppPreferences.getUserId(fragment.getActivity()));
        ContentValues updateValues = new ContentValues(3);
        updateValues.put("email", fragment.email);
        updateValues.put("first_name", fragment.firstName);
        updateValues.put("last_name", fragment.lastName);
        fragment.getActivity().getContentResolver().update(updateUri, updateValues, null, null);

        fragment.dismiss();
    }
}
