/*
 * Validates the promo code typed into the redeem dialog and, when it passes, shows a progress
 * dialog and sends a redeem request with the user's auth token; the result goes to
 * RedeemPromoCodeCallback.
 */
package com.ixtazo.piebudget.view.accounts;

import android.app.ProgressDialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.helper.AnalyticsTracker;
import com.ixtazo.piebudget.helper.AppPreferences;
import com.ixtazo.piebudget.model.PromoCode;
import com.ixtazo.piebudget.request.RedeemPromoCodeRequest;

class PromoCodeSubmitListener implements View.OnClickListener {

    final RedeemPromoCodeDialogFragment owner;

    PromoCodeSubmitListener(RedeemPromoCodeDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        assert this.owner.promoCodeField.getText() != null;
        // Surrounding spaces are trimmed, so " AB12C " counts as five characters.
        String promoCode = this.owner.promoCodeField.getText().toString()
                .trim();
        Animation animation = AnimationUtils.loadAnimation(
                this.owner.getActivity(), R.anim.shake_animation);
        assert animation != null;
        boolean valid1 = this.owner.promoCodeField.testValidity();
        if (!this.owner.promoCodeField.testValidity()) {
            this.owner.promoCodeField.startAnimation(animation);
        }
        // The code passes only if the field's own validation succeeds and the trimmed text has
        // exactly 5 characters; both checks always run, and each failing one starts the shake
        // animation.
        boolean valid2 = (promoCode.length() == 5) & valid1;
        if (promoCode.length() != 5) {
            this.owner.promoCodeField.startAnimation(animation);
            // The length message is set as the field's error so it appears on the input itself.
            this.owner.promoCodeField.setError((this.owner
                    .getResources().getText(R.string.toast_promo_code_length)));
        }
        if (valid2) {
            AnalyticsTracker.trackEventWithLabel("Redeem Promo Code Screen", "Promo Codes", "Redeem Promo Code", promoCode);
            String token = AppPreferences
                    .getAuthToken(this.owner.getActivity());
            // create progress dialog
            this.owner.progressDialog = new ProgressDialog(this.owner.getActivity());
            this.owner.progressDialog.setMessage(this.owner
                    .getResources().getText(R.string.text_loading));
            this.owner.progressDialog.show();
            // redeem promo code
            PromoCode model = new PromoCode();
            model.setCode(promoCode);
            // Each valid click sends a new request under the fixed cache key redeem_promo_code.
            this.owner.spiceManager.execute(new RedeemPromoCodeRequest(model, token),
                    "redeem_promo_code", -1L, new RedeemPromoCodeCallback(this.owner));
        }
    }
}
