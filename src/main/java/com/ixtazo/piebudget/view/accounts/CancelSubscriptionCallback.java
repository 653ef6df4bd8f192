package com.ixtazo.piebudget.view.accounts;

import android.widget.Toast;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.ixtazo.piebudget.R;

/**
 * Handles the cancel request's outcome. Both paths dismiss progress, but only success closes the
 * dialog, so the user can retry after an error.
 */
class CancelSubscriptionCallback implements RequestListener<Void> {

    final CancelSubscriptionDialogFragment fragment;

    /** Creates a new instance of {@link CancelSubscriptionCallback}
     *
     * @param fragment Parent {@link CancelSubscriptionDialogFragment}
     */
    CancelSubscriptionCallback(CancelSubscriptionDialogFragment fragment) {
        this.fragment = fragment;
    }

    /** Request succeeded
     *
     * @param result Request result
     */
    @Override
    public void onRequestSuccess(Void result) {
        assert fragment.getActivity() != null;
        // Dismissed, not only hidden, so its window goes with the activity; show() opens it again.
        fragment.progressDialog.dismiss();
        Toast.makeText(fragment.getActivity(), fragment.getText(R.string.toast_cancel_subscription_success),
                Toast.LENGTH_LONG).show();
        fragment.dismiss();
    }

    /** Request failed
     *
     * @param exception Exception
     */
    @Override
    public void onRequestFailure(SpiceException exception) {
        assert fragment.getActivity() != null;
        fragment.progressDialog.dismiss();
        // The dialog stays open after a failure.
        Toast.makeText(fragment.getActivity(), fragment.getText(R.string.toast_cancel_subscription_error),
                Toast.LENGTH_LONG).show();
    }

}
