/*
 * Holds one Device under the field name device, set only through setDevice.
 */
package com.ixtazo.piebudget.model;

/**
 * Wraps a single Device, which stays null until setDevice is called.
 */
public class DeviceContainer {

	private Device device;

	public void setDevice(Device device) {
		this.device = device;
	}

}
