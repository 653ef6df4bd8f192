/*
 * Holds one user's values, with getters for what is read back and setters for what is sent.
 * password, oldPassword, newPassword, accessToken and accountType can be set but never read
 * through a method. houseId, the image URLs, invitesCount and lastPurchaseRecord can be read but
 * never set.
 */
package com.ixtazo.piebudget.model;

/**
 * A user as the server sends it. password, oldPassword and newPassword are sent Base64 encoded; accessToken and accountType carry a Google or Facebook sign-in.
 */
public class User {

	private String id;
	private String email;
	private String firstName;
	private String lastName;
	private String currency;
	private String houseId;
	private String imageUrl;
	private String imageUrlSmall;
	private int invitesCount;
	/**
	 * The field isSetUp is read by isSetUp() and written by setSetUp, so bean-style tools see a
	 * property named setUp.
	 */
	private boolean isSetUp;
	/**
	 * Has no setter and defaults to null, so callers of getLastPurchaseRecord must handle null
	 * when nothing filled it.
	 */
	private PurchaseRecord lastPurchaseRecord;
	private String authToken;
	/**
	 * The password setters store exactly what they receive and encode nothing, so the Base64 form
	 * must be produced before the setter is called.
	 */
	private String password;
	private String oldPassword;
	private String newPassword;
	private String accessToken;
	private String accountType;

	public String getId() {
		return id;
	}

	public String getEmail() {
		return email;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getCurrency() {
		return currency;
	}

	public String getHouseId() {
		return houseId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getImageUrlSmall() {
		return imageUrlSmall;
	}

	public int getInvitesCount() {
		return invitesCount;
	}

	public boolean isSetUp() {
		return isSetUp;
	}

	public PurchaseRecord getLastPurchaseRecord() {
		return lastPurchaseRecord;
	}

	public String getAuthToken() {
		return authToken;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setSetUp(boolean isSetUp) {
		this.isSetUp = isSetUp;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

}
