/*
 * Holds the list of events, with Event resolved from this same package; the getter returns the
 * list itself.
 */
package com.ixtazo.piebudget.model;

import java.util.List;

/**
 * The events the server sends; the list stays null when the body has none.
 */
public class EventsList {

	private List<Event> events;

	public List<Event> getEvents() {
		return events;
	}

}
