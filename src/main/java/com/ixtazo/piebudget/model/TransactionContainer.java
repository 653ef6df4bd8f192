/*
 * Holds one Transaction under the field name transaction, filled only through setTransaction.
 */
package com.ixtazo.piebudget.model;

/**
 * Wraps a single Transaction, which stays null until setTransaction is called.
 */
public class TransactionContainer {

	private Transaction transaction;

	public void setTransaction(Transaction transaction) {
		this.transaction = transaction;
	}

}
