/*
 * Turns an incoming referrer broadcast into an app-local broadcast whose action is read from a
 * string resource. Only receivers registered through LocalBroadcastManager in this process get it.
 */
package com.ixtazo.piebudget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.appinvite.AppInviteReferral;
import com.ixtazo.piebudget.R;

public class ReferrerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Forwards the received referrer data as a local invite broadcast.
		Intent inviteIntent = AppInviteReferral.addPlayStoreReferrerToIntent(intent, new Intent(
				context.getString(R.string.intent_action_invite)));
		// AppInviteReferral copies the referral data onto the new intent before it is sent.
		LocalBroadcastManager.getInstance(context).sendBroadcast(inviteIntent);
	}

}
