/*
 * Holds one Account under the field name account, with only a setter to fill it.
 */
package com.ixtazo.piebudget.model;

/**
 * Wraps a single Account, which stays null until setAccount is called.
 */
public class AccountContainer {

	private Account account;

	public void setAccount(Account account) {
		this.account = account;
	}

}
