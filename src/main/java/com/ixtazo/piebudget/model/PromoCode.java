/*
 * Holds the code text to redeem; it can be set but has no getter.
 */
package com.ixtazo.piebudget.model;

/**
 * A promo code to redeem.
 */
public class PromoCode {

	private String code;

	public void setCode(String code) {
		this.code = code;
	}

}
