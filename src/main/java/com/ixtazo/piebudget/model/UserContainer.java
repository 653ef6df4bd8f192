/*
 * Holds one User under the field name user, set only by setUser.
 */
package com.ixtazo.piebudget.model;

/**
 * Wraps a single User, which stays null until setUser is called.
 */
public class UserContainer {

	private User user;

	public void setUser(User user) {
		this.user = user;
	}

}
