/*
 * Holds the list of invites; its getter hands back the list object itself.
 */
package com.ixtazo.piebudget.model;

import java.util.List;

/**
 * The invites the server sends; the list stays null when the body has none.
 */
public class InvitesList {

	private List<Invite> invites;

	public List<Invite> getInvites() {
		return invites;
	}

}
