/*
 * For every broadcast it receives, asks the content resolver to delete at the notifications URI,
 * passing null for both the selection and its arguments.
 */
package com.ixtazo.piebudget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixtazo.piebudget.contentprovider.PieBudgetContentProvider;

public class NotificationDeleteBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.getContentResolver().delete(PieBudgetContentProvider.notificationsUri, null, null);
	}

}
