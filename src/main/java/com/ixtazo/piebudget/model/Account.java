/*
 * Holds one account's values in private fields behind plain getters and setters. No setter checks
 * its input, so a privacy outside 0 to 2 or a null currency is stored exactly as given.
 */
package com.ixtazo.piebudget.model;

/**
 * An account of a user; privacy is 0 private, 1 visible or 2 shared.
 */
public class Account {

	/**
	 * Defaults to 0.0 until set, and is kept as a double, so sums of many balances can carry
	 * binary rounding.
	 */
	private double balance;
	private String color;
	private String currency;
	private String id;
	private String name;
	private int privacy;
	private String userId;

	public double getBalance() {
		return balance;
	}

	public String getColor() {
		return color;
	}

	public String getCurrency() {
		return currency;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getPrivacy() {
		return privacy;
	}

	public String getUserId() {
		return userId;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPrivacy(int privacy) {
		this.privacy = privacy;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
