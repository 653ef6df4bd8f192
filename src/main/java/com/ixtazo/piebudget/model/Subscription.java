/*
 * Write-only holder for a store purchase: each field has a setter and none has a getter.
 */
package com.ixtazo.piebudget.model;

/**
 * A store subscription sent to the server to be verified.
 */
public class Subscription {

	private String developerPayload;
	private String id;
	private String offerId;
	/**
	 * price is text, not a number, so it is passed on in whatever form the caller gives.
	 */
	private String price;
	/**
	 * signature and token are stored as given; nothing in this class checks or alters them.
	 */
	private String signature;
	private String token;
	private String type;

	public void setDeveloperPayload(String developerPayload) {
		this.developerPayload = developerPayload;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setOfferId(String offerId) {
		this.offerId = offerId;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setType(String type) {
		this.type = type;
	}

}
