/*
 * Fetches the instance ID token on the IntentService worker thread. If the intent asks for a
 * refresh, it also registers this device with that token and records success in preferences.
 * Afterwards it always sends a local registration_complete broadcast that carries the incoming
 * extras and the token.
 */
package com.ixtazo.piebudget.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.ixtazo.piebudget.PieBudgetApplication;
import com.ixtazo.piebudget.helper.ApiClient;
import com.ixtazo.piebudget.helper.AppPreferences;
import com.ixtazo.piebudget.model.Device;

public class RegistrationIntentService extends IntentService {

	private static final String logTag = RegistrationIntentService.class.getSimpleName();

	public RegistrationIntentService() {
		super(logTag);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle data = intent.getExtras();
		// Starts as null, so the broadcast still goes out with a null token if getToken throws.
		String instanceIdToken = null;
		try {
			// Token retrieval and device registration are serialized.
			synchronized (logTag) {
				InstanceID instanceID = InstanceID.getInstance(this);
				instanceIdToken = instanceID.getToken(PieBudgetApplication.senderId,
						GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
				if (intent.getBooleanExtra("refresh_token", false)) {
					// Register the refreshed token for this device.
					Device device = new Device();
					device.setDeviceSn(PieBudgetApplication.getDeviceId(getApplicationContext()));
					device.setRegistrationId(instanceIdToken);
					device.setType("android");
					ApiClient.registerDevice(device);
					AppPreferences.setGcmRegistration(getApplicationContext(), true);
				}
			}
		} catch (Exception e) {
			// A failure in either token retrieval or device registration marks the registration as
			// not done.
			Log.w(logTag, "Failed to complete token refresh.", e);
			AppPreferences.setGcmRegistration(getApplicationContext(), false);
		}
		Intent registrationComplete = new Intent("registration_complete");
		// Copies the incoming extras, such as refresh_token, onto the broadcast.
		registrationComplete.putExtras(data);
		registrationComplete.putExtra("instance_id_token", instanceIdToken);
		LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
	}

}
