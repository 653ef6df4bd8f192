/*
 * Wraps a single invite in a holder; the invite is null until it is set.
 */
package com.ixtazo.piebudget.model;

public class InviteContainer {

	private Invite invite;

	public Invite getInvite() {
		return invite;
	}

	public void setInvite(Invite invite) {
		this.invite = invite;
	}

}
