/*
 * Holds one transaction's values behind plain getters and setters; nothing here validates or
 * derives any field.
 */
package com.ixtazo.piebudget.model;

/**
 * An income, payment or transfer. A scheduledDate makes it a recurring template, repeated every recurringPeriod days (1), weeks (2) or months (3) as recurringType says.
 */
public class Transaction {

	/**
	 * amount has no sign rule here, so whether a payment is stored as positive or negative rests
	 * with the callers.
	 */
	private double amount;
	private String color;
	private String createdAt;
	private String currency;
	private String id;
	/**
	 * The field isPrimary pairs with the methods isPrimary() and setPrimary, so bean-style tools
	 * see a property named primary.
	 */
	private boolean isPrimary;
	private String name;
	/**
	 * Both fields default to 0. Under the class rule, recurringPeriod 2 with recurringType 2 means
	 * the template repeats every two weeks, and recurringType 3 with period 1 means monthly.
	 */
	private int recurringPeriod;
	private int recurringType;
	/**
	 * Dates are kept as text and never parsed here, so their format is whatever the setters
	 * receive.
	 */
	private String scheduledDate;
	/**
	 * type is free text; no setter limits it to income, payment or transfer.
	 */
	private String type;
	private String userId;

	public double getAmount() {
		return amount;
	}

	public String getColor() {
		return color;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getCurrency() {
		return currency;
	}

	public String getId() {
		return id;
	}

	public boolean isPrimary() {
		return isPrimary;
	}

	public String getName() {
		return name;
	}

	public int getRecurringPeriod() {
		return recurringPeriod;
	}

	public int getRecurringType() {
		return recurringType;
	}

	public String getScheduledDate() {
		return scheduledDate;
	}

	public String getType() {
		return type;
	}

	public String getUserId() {
		return userId;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPrimary(boolean isPrimary) {
		this.isPrimary = isPrimary;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRecurringPeriod(int recurringPeriod) {
		this.recurringPeriod = recurringPeriod;
	}

	public void setRecurringType(int recurringType) {
		this.recurringType = recurringType;
	}

	public void setScheduledDate(String scheduledDate) {
		this.scheduledDate = scheduledDate;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
