/*
 * Write-only holder for a device: every field has a setter and none has a getter, so the values
 * leave only through direct field access.
 */
package com.ixtazo.piebudget.model;

/**
 * The device a user signs in from, with its push registration id.
 */
public class Device {

	private String deviceSn;
	private String name;
	private String registrationId;
	private String type;

	public void setDeviceSn(String deviceSn) {
		this.deviceSn = deviceSn;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRegistrationId(String registrationId) {
		this.registrationId = registrationId;
	}

	public void setType(String type) {
		this.type = type;
	}

}
