/*
 * Holds one invite. Only id can be read back; type and userId have setters alone, so they leave
 * only through direct field access.
 */
package com.ixtazo.piebudget.model;

/**
 * An app or house invitation ("app" or "house").
 */
public class Invite {

	private String id;
	private String type;
	private String userId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
