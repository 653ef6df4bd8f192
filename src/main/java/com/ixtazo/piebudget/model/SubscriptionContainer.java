/*
 * Holds one Subscription under the field name subscription; setSubscription is its only accessor.
 */
package com.ixtazo.piebudget.model;

/**
 * Wraps a single Subscription, which stays null until setSubscription is called.
 */
public class SubscriptionContainer {

	private Subscription subscription;

	public void setSubscription(Subscription subscription) {
		this.subscription = subscription;
	}

}
