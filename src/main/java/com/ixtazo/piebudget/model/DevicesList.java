/*
 * Holds the list of devices; its getter returns the same list object, not a copy.
 */
package com.ixtazo.piebudget.model;

import java.util.List;

/**
 * The devices the server sends; the list stays null when the body has none.
 */
public class DevicesList {

	private List<Device> devices;

	public List<Device> getDevices() {
		return devices;
	}

}
