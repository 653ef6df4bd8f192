package com.ixtazo.piebudget.view.accounts;

import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.persistence.exception.SpiceException;
import android.widget.Toast;

import com.ixtazo.piebudget.R;

/**
 * Both outcomes dismiss the progress dialog and show a long toast. Only success closes the
 * confirmation dialog, so after an error the user can submit again.
 */
class LeaveHouseCallback implements RequestListener<Void> {

    final LeaveHouseDialogFragment fragment;

    LeaveHouseCallback(LeaveHouseDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        assert fragment.getActivity() != null;

        fragment.progressDialog.dismiss();
        Toast.makeText(fragment.getActivity(),
                fragment.getText(R.string.toast_leave_house_error),
                Toast.LENGTH_LONG)
                .show();
    }

    @Override
    public void onRequestSuccess(Void aVoid) {
        assert fragment.getActivity() != null;
        fragment.progressDialog.dismiss();
        Toast.makeText(fragment.getActivity(),
                fragment.getText(R.string.toast_leave_house_success),
                Toast.LENGTH_LONG)
                .show();
        fragment.dismiss();
    }
}
