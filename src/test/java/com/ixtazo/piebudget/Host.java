/*
 * Static helpers that stand in for the system around Robolectric. start wires up SpiceService and
 * returns the server, launch follows chains of started activities, and show opens dialogs. step is
 * the single loop that drains the main looper, intent services and sync requests, and until
 * repeats step against a deadline. The opened list is shared static state: activities stay in it
 * until closeAll pauses, stops and destroys them.
 */
package com.ixtazo.piebudget;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.ixtazo.piebudget.account.AccountAuthenticator;
import com.ixtazo.piebudget.server.ReplacementServer;
import com.ixtazo.piebudget.server.TestServer;
import com.ixtazo.piebudget.service.SpiceService;
import com.ixtazo.piebudget.sync.SyncAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The part of the phone that Robolectric leaves out: it binds SpiceService for RoboSpice, runs
 * started intent services, does the sync manager's part (a change notified with syncToNetwork
 * requests an upload sync for each of the app's accounts that syncs automatically), runs requested
 * syncs through SyncAdapter.onPerformSync and lets the main thread handle what the app's
 * background threads posted.
 */
public final class Host {
    /**
     * Must match the authority the app's content provider and sync use; otherwise no sync is
     * requested here and no pending status is found.
     */
    private static final String AUTHORITY = "com.ixtazo.piebudget.contentprovider";

    /**
     * Controllers of the activities that launch brought to the visible state, in launch order;
     * closeAll tears them down in that order and then clears the list.
     */
    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /** Starts the replacement server and makes SpiceService bindable. */
    public static ReplacementServer start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The service is created once and its binder registered, so every bind to SpiceService
        // receives this same instance.
        SpiceService spiceService = Robolectric.buildService(SpiceService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SpiceService.class),
                spiceService.onBind(new Intent(app, SpiceService.class)));
        return TestServer.get();
    }

    /**
     * Opens an activity as the phone does: one that finishes in onCreate goes no further, and each
     * activity it started is opened in turn. Returns the one left on the screen.
     */
    public static Activity launch(Class<? extends Activity> type, Intent intent) throws Exception {
        // create runs only onCreate, so an activity that calls finish there is never started or
        // resumed.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        Activity activity = controller.get();
        // Only activities that survive onCreate go on through start, postCreate, resume and
        // visible, and only these are tracked for closeAll.
        if (!activity.isFinishing()) {
            controller.start().postCreate(null).resume().visible();
            opened.add(controller);
        }
        // Running step first lets posted callbacks, services and syncs happen, so an activity they
        // start is also seen by getNextStartedActivity.
        step();
        // Takes one started intent and follows it by recursion, so a chain where A starts B and B
        // starts C returns C's activity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            // The class is loaded from the intent's component name, so a started intent must be
            // explicit; an implicit one has no component.
            return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
        return activity;
    }

    /** Shows a dialog fragment on the activity, as the app does, and returns its dialog. */
    public static android.app.AlertDialog show(FragmentActivity activity, DialogFragment fragment) throws Exception {
        // show only schedules the fragment transaction; executePendingTransactions commits it now,
        // so the dialog exists before getDialog is called.
        fragment.show(activity.getSupportFragmentManager(), "dialog");
        activity.getSupportFragmentManager().executePendingTransactions();
        step();
        // The cast assumes the fragment builds a framework AlertDialog; any other dialog type
        // throws ClassCastException.
        return (android.app.AlertDialog) fragment.getDialog();
    }

    /** Closes every activity that launch opened, as leaving the app does. */
    public static void closeAll() {
        for (ActivityController<? extends Activity> controller : opened) {
            // Every tracked controller goes through pause, stop and destroy, whether or not the
            // activity has already finished.
            controller.pause().stop().destroy();
        }
        opened.clear();
        // Idling afterwards runs the callbacks that the teardown posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Does the host's part until the condition holds, for at most ten seconds. */
    public static void until(Callable<Boolean> condition) throws Exception {
        // The ten-second limit is wall-clock time, so slow steps count against it.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                // An AssertionError makes a JUnit test report a failure rather than an error.
                throw new AssertionError("the app did not get there in time");
            }
            step();
            // The 20 ms sleep gives the app's background threads time to post their results before
            // the next round.
            Thread.sleep(20);
        }
        // One more step after the condition holds lets the work that follows from that state
        // finish.
        step();
    }

    /** One round: the main thread's queue, started intent services, notified and requested syncs. */
    @SuppressWarnings("unchecked")
    public static void step() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Idling first lets queued main-thread work start services or notify changes, which this
        // same round then handles.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // Each started intent is taken off Robolectric's queue exactly once. Only IntentService
        // subclasses are run; other services are consumed and dropped.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<?> service = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(service)) {
                // A fresh service instance is built for each intent and handleIntent runs on this
                // thread, so any services it starts are drained by this same loop.
                Robolectric.buildIntentService((Class<? extends IntentService>) service, intent).create().handleIntent();
            }
        }
        // Robolectric's record of notified changes is read and emptied, so each counts once.
        List<ShadowContentResolver.NotifiedUri> notified = shadowOf(app.getContentResolver()).getNotifiedUris();
        boolean upload = false;
        // upload becomes true if any notified change asked for syncToNetwork. For example, three
        // notifications with only the second flagged still give one upload request per account.
        while (!notified.isEmpty()) {
            upload |= notified.remove(0).syncToNetwork;
        }
        // Accounts are looked up by the authenticator's type, so with no such account no sync runs
        // at all.
        for (Account account : AccountManager.get(app).getAccountsByType(AccountAuthenticator.accountType)) {
            // An upload sync is requested only for accounts that have automatic sync turned on for
            // this authority.
            if (upload && ContentResolver.getSyncAutomatically(account, AUTHORITY)) {
                Bundle extras = new Bundle();
                extras.putBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD, true);
                ContentResolver.requestSync(account, AUTHORITY, extras);
            }
            ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, AUTHORITY);
            // Pending requests, including one just made, run once however many were queued. The
            // counter is reset so the next step does not run them again.
            if (status != null && status.syncRequests > 0) {
                status.syncRequests = 0;
                // When the requests carried no extras, an empty Bundle is passed, so onPerformSync
                // never receives null.
                Bundle extras = status.syncExtras == null ? new Bundle() : status.syncExtras;
                // A new SyncAdapter runs onPerformSync directly on this thread, with a null
                // provider client and a throwaway SyncResult, so any result it records is dropped.
                new SyncAdapter(app, true, false).onPerformSync(account, extras, AUTHORITY, null, new SyncResult());
            }
        }
        // Idling again delivers to the main thread whatever the services and syncs posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
