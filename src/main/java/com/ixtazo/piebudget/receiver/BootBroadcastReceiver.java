/*
 * For every broadcast it receives, starts the scheduler service and adds a type extra set to boot
 * to the starting intent.
 */
package com.ixtazo.piebudget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixtazo.piebudget.service.SchedulerService;

public class BootBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i = new Intent(context, SchedulerService.class);
		i.putExtra("type", "boot");
		context.startService(i);
	}

}
