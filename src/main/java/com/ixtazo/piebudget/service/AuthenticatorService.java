/*
 * Builds the account authenticator once in onCreate and returns its binder to every client that
 * binds. Android calls onCreate before onBind, so the field is already set when onBind runs.
 */
package com.ixtazo.piebudget.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixtazo.piebudget.account.AccountAuthenticator;

public class AuthenticatorService extends Service {

	private AccountAuthenticator authenticator;

	@Override
	public IBinder onBind(Intent intent) {
		return authenticator.getIBinder();
	}

	@Override
	public void onCreate() {
		authenticator = new AccountAuthenticator(this);
	}

}
