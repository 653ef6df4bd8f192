/*
 * Holds the list of users, returned by getUsers as the same object.
 */
package com.ixtazo.piebudget.model;

import java.util.List;

/**
 * The users the server sends; the list stays null when the body has none.
 */
public class UsersList {

	private List<User> users;

	public List<User> getUsers() {
		return users;
	}

}
