/*
 * Records an amount, account, envelope and transaction identifiers, and a transfer flag. It can be
 * bound from JSON or passed between Android components inside a Parcel. The Parcel constructor
 * reads the fields in exactly the order writeToParcel writes them, so the two must always be
 * changed together.
 */
package com.ixtazo.piebudget.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TransactionAssociation implements Parcelable {

	/**
	 * Android looks up this static field, named CREATOR, to rebuild instances from a Parcel. It
	 * uses the package-private Parcel constructor.
	 */
	public static final Parcelable.Creator<TransactionAssociation> CREATOR =
			new Parcelable.Creator<TransactionAssociation>() {
		@Override
		public TransactionAssociation createFromParcel(Parcel in) {
			return new TransactionAssociation(in);
		}

		@Override
		public TransactionAssociation[] newArray(int size) {
			return new TransactionAssociation[size];
		}
	};

	private String accountId;
	private double amount;
	private String envelopeId;
	private String id;
	private String transactionId;
	private boolean isTransferFrom;

	public TransactionAssociation() {}

	/**
	 * The read order must match writeToParcel: a string, a double, three strings, then an int
	 * flag.
	 */
	TransactionAssociation(Parcel source) {
		accountId = source.readString();
		amount = source.readDouble();
		envelopeId = source.readString();
		id = source.readString();
		transactionId = source.readString();
		// The boolean travels as an int, so 1 reads as true and any other value reads as false.
		isTransferFrom = source.readInt() == 1;
	}

	@Override
	public int describeContents() {
		// The parcel carries no file descriptors, so no content flags are reported.
		return 0;
	}

	public String getAccountId() {
		return accountId;
	}

	public double getAmount() {
		return amount;
	}

	public String getEnvelopeId() {
		return envelopeId;
	}

	public String getId() {
		return id;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public boolean isTransferFrom() {
		return isTransferFrom;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setEnvelopeId(String envelopeId) {
		this.envelopeId = envelopeId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public void setTransferFrom(boolean isTransferFrom) {
		this.isTransferFrom = isTransferFrom;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null string field is written as null and comes back as null from readString.
		dest.writeString(accountId);
		dest.writeDouble(amount);
		dest.writeString(envelopeId);
		dest.writeString(id);
		dest.writeString(transactionId);
		dest.writeInt(isTransferFrom ? 1 : 0);
	}

}
