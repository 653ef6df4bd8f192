/*
 * Wraps ApiClient.redeemPromoCode as a RoboSpice request typed by Void, so a listener learns only
 * whether it succeeded or failed. An exception from that call fails the request, and the null
 * retry policy means it is not retried.
 */
package com.ixtazo.piebudget.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.ixtazo.piebudget.helper.ApiClient;
import com.ixtazo.piebudget.model.PromoCode;

import java.io.IOException;

/**
 * Redeems the promo code with the given auth token through ApiClient.redeemPromoCode; the result is
 * always null.
 */
public class RedeemPromoCodeRequest extends SpringAndroidSpiceRequest<Void> {
    private PromoCode promoCode;
    private String authToken;

    public RedeemPromoCodeRequest(PromoCode promoCode, String authToken) {
        super(Void.class);
        setRetryPolicy(null);

        this.promoCode = promoCode;
        this.authToken = authToken;
    }

    @Override
    public Void loadDataFromNetwork() throws IOException, InterruptedException {
        ApiClient.redeemPromoCode(promoCode, authToken);

        // null is the only value a Void result can hold.
        return null;
    }
}
