/*
 * Ends a promo code redemption on the owner dialog: both outcomes dismiss its progress dialog and
 * show a toast, and only success also closes the redeem dialog, so after a failure the user can
 * try again.
 */
package com.ixtazo.piebudget.view.accounts;

import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.persistence.exception.SpiceException;
import android.widget.Toast;

import com.ixtazo.piebudget.R;

class RedeemPromoCodeCallback implements RequestListener<Void> {

    final RedeemPromoCodeDialogFragment owner;

    RedeemPromoCodeCallback(RedeemPromoCodeDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        assert this.owner.getActivity() != null;
        // progressDialog was set by PromoCodeSubmitListener before the request started.
        this.owner.progressDialog.dismiss();
        Toast.makeText(this.owner.getActivity(),
                this.owner.getText(R.string.toast_redeem_promo_code_error), Toast.LENGTH_LONG)
                .show();
    }

    @Override
    public void onRequestSuccess(Void result) {
        assert this.owner.getActivity() != null;
        this.owner.progressDialog.dismiss();
        Toast.makeText(this.owner.getActivity(),
                this.owner.getText(R.string.toast_redeem_promo_code_success), Toast.LENGTH_LONG)
                .show();
        // Closes the redeem dialog itself after the success toast.
        this.owner.dismiss();
    }
}
