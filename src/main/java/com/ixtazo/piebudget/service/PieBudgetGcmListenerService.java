/*
 * Handles incoming push messages by their numeric messageType. Type 1 logs the message and
 * requests a sync for the userId it carries, and any other type is ignored.
 */
package com.ixtazo.piebudget.service;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.ixtazo.piebudget.sync.SyncAdapter;

public class PieBudgetGcmListenerService extends GcmListenerService {

	private final static String logTag = PieBudgetGcmListenerService.class.getSimpleName();

	@Override
	public void onMessageReceived(String from, Bundle data) {
		// A missing or non-numeric messageType makes parseInt throw a NumberFormatException.
		int messageType = Integer.parseInt(data.getString("messageType"));
		switch (messageType) {
			case 1:
				Log.i(logTag, "GCM sync message received successfully.");
				String userId = data.getString("userId");
				SyncAdapter.requestSync(getApplicationContext(), userId, new Bundle());
				break;
		}
	}

}
