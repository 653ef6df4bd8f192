/*
 * Holds one envelope's values behind plain getters and setters, with no checks and no derived
 * values.
 */
package com.ixtazo.piebudget.model;

/**
 * A budget envelope of a user or of a house (parentType "user" or "house").
 */
public class Envelope {

	/**
	 * balance and budget are independent doubles, both 0.0 by default; nothing here keeps balance
	 * within budget or computes one from the other.
	 */
	private double balance;
	private double budget;
	private String color;
	private String currency;
	private String id;
	private String name;
	/**
	 * parentId names a user or a house, as parentType says. The two are set separately, so a
	 * caller must set both to keep them matching.
	 */
	private String parentId;
	private String parentType;
	/**
	 * The getters are named isReset and isSavings and the setters setReset and setSavings, a
	 * pairing that bean-style tools read as the properties reset and savings.
	 */
	private boolean isReset;
	private boolean isSavings;

	public double getBalance() {
		return balance;
	}

	public double getBudget() {
		return budget;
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

	public String getParentId() {
		return parentId;
	}

	public String getParentType() {
		return parentType;
	}

	public boolean isReset() {
		return isReset;
	}

	public boolean isSavings() {
		return isSavings;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public void setBudget(double budget) {
		this.budget = budget;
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

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public void setParentType(String parentType) {
		this.parentType = parentType;
	}

	public void setReset(boolean isReset) {
		this.isReset = isReset;
	}

	public void setSavings(boolean isSavings) {
		this.isSavings = isSavings;
	}

}
