/*
 * Holds one PromoCode under the field name promoCode, filled only by setPromoCode.
 */
package com.ixtazo.piebudget.model;

/**
 * Wraps a single PromoCode, which stays null until setPromoCode is called.
 */
public class PromoCodeContainer {

	private PromoCode promoCode;

	public void setPromoCode(PromoCode promoCode) {
		this.promoCode = promoCode;
	}

}
