/*
 * Groups lists of accounts, envelopes, transaction associations, transactions and users so they
 * can be set and read as a single object. Unlike most models here, it has no annotation that tells
 * Jackson to ignore unknown properties. Each getter returns the exact list reference it was given,
 * or null if its setter never ran.
 */
package com.ixtazo.piebudget.model;

import java.util.List;

public class InitializerContainer {

	private List<Account> accounts;
	private List<Envelope> envelopes;
	private List<TransactionAssociation> transactionAssociations;
	private List<Transaction> transactions;
	private List<User> users;

	public List<Account> getAccounts() {
		return accounts;
	}

	public List<Envelope> getEnvelopes() {
		return envelopes;
	}

	public List<TransactionAssociation> getTransactionAssociations() {
		return transactionAssociations;
	}

	public List<Transaction> getTransactions() {
		return transactions;
	}

	public List<User> getUsers() {
		return users;
	}

	public void setAccounts(List<Account> accounts) {
		this.accounts = accounts;
	}

	public void setEnvelopes(List<Envelope> envelopes) {
		this.envelopes = envelopes;
	}

	public void setTransactionAssociations(List<TransactionAssociation> transactionAssociations) {
		this.transactionAssociations = transactionAssociations;
	}

	public void setTransactions(List<Transaction> transactions) {
		this.transactions = transactions;
	}

	public void setUsers(List<User> users) {
		this.users = users;
	}

}
