/*
 * Callback receiving a selected user's ID and full name.
 */
package com.ixtazo.piebudget.view.accounts;

public interface UserSelectionListener {

	void onUserSelected(String userId, String fullName);
}
