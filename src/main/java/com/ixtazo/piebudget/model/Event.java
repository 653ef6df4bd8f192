/*
 * Describes one change record: an action code says what happened, a type code says which kind of
 * entity it happened to, and a payload field can hold that entity. Jackson fills the record
 * through its setters and skips unknown JSON keys. The class does not check that the type code
 * agrees with whichever payload field is set, and it has no payload field for some type codes.
 */
package com.ixtazo.piebudget.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Event {

	/**
	 * Values for action. The default of 0 for an unset int matches none of them.
	 */
	public static final int ACTION_CREATE = 1;
	public static final int ACTION_DELETE = 2;
	public static final int ACTION_UPDATE = 3;

	/**
	 * Values for type, numbered 1 to 8, so the default of 0 matches none. Invite, notification
	 * transaction and purchase record have no matching payload field in this class.
	 */
	public static final int TYPE_ACCOUNT = 1;
	public static final int TYPE_ENVELOPE = 2;
	public static final int TYPE_INVITE = 3;
	public static final int TYPE_NOTIFICATION_TRANSACTION = 4;
	public static final int TYPE_PURCHASE_RECORD = 5;
	public static final int TYPE_TRANSACTION = 6;
	public static final int TYPE_TRANSACTION_ASSOCIATION = 7;
	public static final int TYPE_USER = 8;

	/**
	 * Payload fields, one for each entity kind that has a field here; all of them start as null.
	 */
	private Account account;
	private int action;
	private Device device;
	private Envelope envelope;
	/**
	 * Numeric identifier held as a long, unlike the string identifiers typeId and userId.
	 */
	private long id;
	private String registrationId;
	private Transaction transaction;
	private TransactionAssociation transactionAssociation;
	private int type;
	private String typeId;
	private User user;
	private String userId;

	public Account getAccount() {
		return account;
	}

	public int getAction() {
		return action;
	}

	public Device getDevice() {
		return device;
	}

	public Envelope getEnvelope() {
		return envelope;
	}

	public long getId() {
		return id;
	}

	public String getRegistrationId() {
		return registrationId;
	}

	public Transaction getTransaction() {
		return transaction;
	}

	public TransactionAssociation getTransactionAssociation() {
		return transactionAssociation;
	}

	public int getType() {
		return type;
	}

	public String getTypeId() {
		return typeId;
	}

	public User getUser() {
		return user;
	}

	public String getUserId() {
		return userId;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	public void setEnvelope(Envelope envelope) {
		this.envelope = envelope;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setRegistrationId(String registrationId) {
		this.registrationId = registrationId;
	}

	public void setTransaction(Transaction transaction) {
		this.transaction = transaction;
	}

	public void setTransactionAssociation(TransactionAssociation transactionAssociation) {
		this.transactionAssociation = transactionAssociation;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
