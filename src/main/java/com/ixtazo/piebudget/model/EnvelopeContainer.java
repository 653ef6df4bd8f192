/*
 * Holds one Envelope under the field name envelope, filled only by setEnvelope.
 */
package com.ixtazo.piebudget.model;

/**
 * Wraps a single Envelope, which stays null until setEnvelope is called.
 */
public class EnvelopeContainer {

	private Envelope envelope;

	public void setEnvelope(Envelope envelope) {
		this.envelope = envelope;
	}

}
