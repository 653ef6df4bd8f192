/*
 * Holds a user, a device and an invite as one object that Jackson can bind. Unknown JSON
 * properties are skipped, and each field stays null until its setter runs.
 */
package com.ixtazo.piebudget.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Credentials {

	private User user;
	private Device device;
	private Invite invite;

	public Device getDevice() {
		return device;
	}

	public Invite getInvite() {
		return invite;
	}

	public User getUser() {
		return user;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	public void setInvite(Invite invite) {
		this.invite = invite;
	}

	public void setUser(User user) {
		this.user = user;
	}

}
