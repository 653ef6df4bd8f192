/*
 * Drives SchedulerService through its real entry points. scheduleTransaction arms an alarm, the
 * alarm's saved intent is fed to the service as if it fired, and the account balance, the
 * template's next date, the notification and the next alarm are then checked. Every test starts
 * from one user, "me", with a 100.0 account and a recurring 40.0 "Rent" template tied to it by one
 * association. The last tests cover a template with no associations, a deleted template,
 * cancelling, and re-arming on boot.
 */
package com.ixtazo.piebudget.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.ixtazo.piebudget.Rows;
import com.ixtazo.piebudget.Host;
import com.ixtazo.piebudget.contentprovider.PieBudgetContentProvider;
import com.ixtazo.piebudget.helper.AppPreferences;
import com.ixtazo.piebudget.receiver.BootBroadcastReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SchedulerServiceTest {
    private Context context;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The shadow exposes the alarms that the service registers, so tests can read their times
        // and intents.
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        AppPreferences.setUserId(context, "me");
        Rows.insert(PieBudgetContentProvider.usersUri, "id", "me");
        Rows.insert(PieBudgetContentProvider.accountsUri, "id", "a1", "name", "Cash", "balance", 100.0, "currency", "USD", "privacy", 0, "user_id", "me");
        // The template is due at 2026-01-31 08:00:00; with the recurring values used here, the
        // test expects the next date to be 2026-02-28 08:00:00.
        Rows.insert(PieBudgetContentProvider.transactionsUri, "id", "rent", "name", "Rent", "amount", 40.0, "currency", "USD", "type", "payment",
                "user_id", "me", "scheduled_date", "2026-01-31 08:00:00", "recurring_type", 3, "recurring_period", 1);
        // This association is what makes running the template take 40.0 from a1.
        Rows.insert(PieBudgetContentProvider.transactionAssociationsUri, "id", "rent-a1", "transaction_id", "rent", "account_id", "a1", "amount", 40.0);
    }


    /**
     * Reads the template's scheduled_date by its item URI; the column is qualified with its table
     * name.
     */
    private String scheduledDate() {
        Cursor cursor = context.getContentResolver().query(Uri.parse(PieBudgetContentProvider.transactionsUri + "/rent"),
                new String[]{"Transactions.scheduled_date"}, null, null, null);
        assertTrue(cursor.moveToFirst());
        String date = cursor.getString(0);
        cursor.close();
        return date;
    }

    @Test
    public void aDueRecurringPaymentIsRecordedAndTheTemplateAdvanced() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is changed only around the scheduling call and restored in finally, so
        // no other test inherits it.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            SchedulerService.scheduleTransaction(context, "rent", "2026-01-31 08:00:00");
        } finally {
            TimeZone.setDefault(zone);
        }
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // the stored date is UTC, whatever the phone's zone
        assertEquals(1769846400000L, alarm.triggerAtTime);

        // The saved intent is the one the alarm would deliver, so handing it to the service
        // reproduces a real firing.
        Intent due = shadowOf(alarm.operation).getSavedIntent();
        Robolectric.buildIntentService(SchedulerService.class, due).create().handleIntent();

        Cursor cursor = context.getContentResolver().query(PieBudgetContentProvider.accountsUri, new String[]{"Accounts.balance"},
                "Accounts.id = ?", new String[]{"a1"}, null);
        assertTrue(cursor.moveToFirst());
        // 100.0 less the 40.0 payment leaves 60.0.
        assertEquals(60.0, cursor.getDouble(0), 0.001);
        cursor.close();
        // After recording, the template itself moves forward to its next date rather than being
        // copied.
        assertEquals("2026-02-28 08:00:00", scheduledDate());
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // The text is built from the template's name, its amount to two decimals and its currency.
        assertEquals("Payment Rent of 40.00 USD", shadowOf(notifications).getAllNotifications().get(0).extras
                .getCharSequence(android.app.Notification.EXTRA_BIG_TEXT).toString());
        // the lock screen's version keeps to the generic text, expanded too
        assertEquals(context.getString(com.ixtazo.piebudget.R.string.text_notification_recurring_payment_public),
                shadowOf(notifications).getAllNotifications().get(0).publicVersion.extras
                        .getCharSequence(android.app.Notification.EXTRA_BIG_TEXT).toString());
        // Running the due template also arms the alarm for the new date.
        assertNotNull("the next run is not armed", alarms.peekNextScheduledAlarm());
    }

    @Test
    public void aTemplateWithoutAssociationsIsRecordedAndADeletedOneNot() {
        // Removing the only association leaves a template that touches no account.
        context.getContentResolver().delete(Uri.parse(PieBudgetContentProvider.transactionAssociationsUri + "/rent-a1"), null, null);
        // The extras "type" = "transaction" and "transaction_id" are the intent form the service
        // handles for a due template.
        Intent due = new Intent(context, SchedulerService.class).putExtra("type", "transaction").putExtra("transaction_id", "rent");
        Robolectric.buildIntentService(SchedulerService.class, due).create().handleIntent();
        // The count of 2 is the template plus the one recorded payment, so a template with no
        // associations is still recorded.
        assertEquals(2, Rows.count(PieBudgetContentProvider.transactionsUri));

        // an alarm left from a template deleted since records nothing
        due.putExtra("transaction_id", "gone");
        // The same intent with an unknown id leaves the count at 2.
        Robolectric.buildIntentService(SchedulerService.class, due).create().handleIntent();
        assertEquals(2, Rows.count(PieBudgetContentProvider.transactionsUri));
    }

    @Test
    public void cancellingFindsTheAlarm() {
        SchedulerService.scheduleTransaction(context, "rent", "2026-01-31 08:00:00");
        // Cancelling by transaction id alone has to find the alarm armed above, so both calls must
        // build a matching PendingIntent.
        SchedulerService.cancelTransactionAlarm(context, "rent");
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void bootReArmsScheduledTransactions() throws Exception {
        // The boot receiver is called directly with ACTION_BOOT_COMPLETED; the alarm is checked
        // only after Host.step().
        new BootBroadcastReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.step();
        assertNotNull(alarms.peekNextScheduledAlarm());
    }
}
