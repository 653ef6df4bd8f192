/*
 * When the instance ID token is refreshed, starts the registration service with refresh_token set
 * to true, so that service registers the device again with the new token.
 */
package com.ixtazo.piebudget.service;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class PieBudgetInstanceIDListenerService extends InstanceIDListenerService {

	@Override
	public void onTokenRefresh() {
		Intent registrationIntent = new Intent(this, RegistrationIntentService.class);
		registrationIntent.putExtra("refresh_token", true);
		startService(registrationIntent);
	}

}
