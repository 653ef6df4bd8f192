/*
 * Read-only holder: all four fields have getters and no setters. endDate stays as text here, so
 * comparing it with a clock needs parsing by the caller.
 */
package com.ixtazo.piebudget.model;

/**
 * The last promo code or subscription of a user; type is "promo_code" or "subscription" and endDate is UTC text.
 */
public class PurchaseRecord {

	private String promoCode;
	private String endDate;
	private String name;
	private String type;

	public String getPromoCode() {
		return promoCode;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

}
