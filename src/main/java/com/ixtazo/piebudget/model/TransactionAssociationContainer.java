/*
 * Wraps one transaction association in a holder so it can be passed or bound as a single value.
 * The field stays null until it is set.
 */
package com.ixtazo.piebudget.model;

public class TransactionAssociationContainer {

	private TransactionAssociation transactionAssociation;

	public TransactionAssociation getTransactionAssociation() {
		return transactionAssociation;
	}

	public void setTransactionAssociation(TransactionAssociation transactionAssociation) {
		this.transactionAssociation = transactionAssociation;
	}

}
