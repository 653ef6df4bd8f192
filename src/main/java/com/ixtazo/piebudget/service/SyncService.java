/*
 * Exposes a sync adapter to the Android sync framework. A single SyncAdapter is created under a
 * lock the first time any instance of this service is created and is kept in a static field.
 * onBind hands that adapter's binder to the system.
 */
package com.ixtazo.piebudget.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.ixtazo.piebudget.sync.SyncAdapter;

public class SyncService extends Service {

    private static final Object lock = new Object();

    private static SyncAdapter syncAdapter = null;

    private static final String logTag = SyncService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        // The system runs onCreate before onBind, so syncAdapter is set by the time this runs.
        return syncAdapter.getSyncAdapterBinder();
    }

    @Override
    public void onCreate() {
        Log.i(logTag, "Service created.");

        synchronized (lock) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(getApplicationContext(), true, false);
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.i(logTag, "Service destroyed.");

        super.onDestroy();
    }
}
