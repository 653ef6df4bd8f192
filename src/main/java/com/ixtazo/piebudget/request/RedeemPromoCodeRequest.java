package com.ixtazo.piebudget.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.ixtazo.piebudget.helper.ApiClient;
import com.ixtazo.piebudget.model.PromoCode;

import java.io.IOException;

/**
 * Redeems the promo code for the given user id through ApiClient.redeemPromoCode; the result is
 * always null.
 */
public class RedeemPromoCodeRequest extends SpringAndroidSpiceRequest<Void> {
    private PromoCode promoCode;
    private String userId;

    public RedeemPromoCodeRequest(PromoCode promoCode, String userId) {
        super(Void.class);
        setRetryPolicy(null);

        this.promoCode = promoCode;
        this.userId = userId;
    }

    @Override
    public Void loadDataFromNetwork() throws IOException, InterruptedException {
        ApiClient.redeemPromoCode(promoCode, userId);

        return null;
    }
}
