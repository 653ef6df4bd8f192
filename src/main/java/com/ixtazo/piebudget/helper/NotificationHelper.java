/*
 * Builds and posts the app's status-bar notifications: a sync notice, recurring-transaction
 * notices, promo-code and subscription notices, and a no-subscription prompt with an action
 * button. Most methods build a PendingIntent through a TaskStackBuilder, so Back walks up from the
 * opened screen. Each one fills a NotificationCompat.Builder with the same color, icon, app title
 * and big-text style. Each notice is posted under a fixed id, so posting the same kind again
 * replaces the earlier one. The recurring-transaction path also records each transaction id
 * through the content provider's notifications table and reads the row count back, to choose
 * between one detailed notice and a summary count.
 */
package com.ixtazo.piebudget.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.ixtazo.piebudget.PieBudgetApplication;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.contentprovider.PieBudgetContentProvider;
import com.ixtazo.piebudget.receiver.NotificationDeleteBroadcastReceiver;
import com.ixtazo.piebudget.view.activity.MainActivity;
import com.ixtazo.piebudget.view.activity.NotificationActionActivity;
import com.ixtazo.piebudget.view.activity.TransactionDetailActivity;
import com.ixtazo.piebudget.view.activity.TransactionsListActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Stateless apart from the id fields below; every method is static and takes the Context it needs
 * for resources, intents and system services.
 */
public class NotificationHelper {
    /**
     * Ids passed to NotificationManager.notify. Each kind of notice has its own value, so posting
     * one kind never replaces another. Two of them also serve as PendingIntent request codes
     * further down.
     */
    public static int promoCodeExpiredNotificationId = 3;
    public static int subscriptionActivatedNotificationId = 4;
    public static int subscriptionDeactivatedNotificationId = 5;
    public static int noSubscriptionNotificationId = 1;

    public static int promoCodeActivatedNotificationId = 2;

    /**
     * Shared by the single-transaction notice and the summary notice, and also used as the request
     * code for the single-transaction content intent.
     */
    public static int transactionNotificationId = 7;
    public static int syncNotificationId = 6;

    /**
     * Posts under syncNotificationId; a tap opens MainActivity above its declared parent stack,
     * and auto-cancel removes the notice.
     */
    public static void showSyncNotification(Context context) {
        String notificationText = context.getString(R.string.text_notification_sync);

        Intent openMainIntent = new Intent(context, MainActivity.class);
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        taskStackBuilder.addParentStack(MainActivity.class);
        taskStackBuilder.addNextIntent(openMainIntent);

        // Request code 0 is also used by the promo-code and subscription notices and by the
        // summary notice. Their MainActivity intents carry no extras and differ only in
        // extras-free content, so they resolve to one PendingIntent that FLAG_UPDATE_CURRENT
        // refreshes.
        PendingIntent openIntent = taskStackBuilder.getPendingIntent(
                0,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentIntent(openIntent)
                .setColor(context.getResources().getColor(R.color.color_blue_500))
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getText(R.string.title_app))
                .setContentText(notificationText)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText))
                .setAutoCancel(true);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reposting under the same id replaces a sync notice that is still showing instead of
        // adding a second one.
        notificationManager.notify(syncNotificationId, builder.build());
    }

    /**
     * Records transactionId, then posts either a detailed notice for this transaction or a summary
     * once more than one row is recorded. userId must be non-null on the single-notice path, where
     * equals is called on it.
     */
    public static void showRecurringTransactionNotification(Context context,
                                                            String accountId,
                                                            int accountPrivacy,
                                                            String envelopeId,
                                                            String accountName,
                                                            String accountCurrency,
                                                            String accountTitle,
                                                            double transactionAmount,
                                                            String transactionId,
                                                            String transactionTitle,
                                                            String transactionType,
                                                            String userId) {
        NotificationCompat.Builder builder;

        // The pattern groups by three and keeps at most two decimals, and the minimum of two pads
        // whole amounts. In an English locale 1234.5 gives "1,234.50" and 1234567.891 gives
        // "1,234,567.89".
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        DecimalFormat decimalFormat = new DecimalFormat("###,###.##", symbols);
        decimalFormat.setMinimumFractionDigits(2);

        String amount = decimalFormat.format(transactionAmount);
        String privateText = null;
        String publicText = null;

        // Inserted before the query below runs, so the count that picks the branch is read after
        // this transaction has been recorded.
        ContentValues notificationValues = new ContentValues(1);
        notificationValues.put("transaction_id", transactionId);

        context.getContentResolver().insert(PieBudgetContentProvider.notificationsUri,
                notificationValues);

        Intent deleteIntent = new Intent(context, NotificationDeleteBroadcastReceiver.class);
        // Broadcast to NotificationDeleteBroadcastReceiver when the user dismisses the notice;
        // both branches attach it.
        PendingIntent pendingDeleteIntent = PendingIntent.getBroadcast(context, 0, deleteIntent, 0);

        // Reads every row of the notifications table; only its count is used, to choose the
        // branch.
        Cursor notificationCursor = context.getContentResolver().query(PieBudgetContentProvider.notificationsUri,
                null, null, null, null);
        // A count of 3, for example, posts text_notification_transactions formatted with 3, and a
        // tap opens MainActivity. A count of 1 or 0 takes the detailed branch for this transaction
        // alone.
        if (notificationCursor.getCount() > 1) {

            String notificationText = context.getString(R.string.text_notification_transactions,
                    notificationCursor.getCount());

            Intent openMainIntent = new Intent(context, MainActivity.class);
            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
            taskStackBuilder.addParentStack(MainActivity.class);
            taskStackBuilder.addNextIntent(openMainIntent);

            PendingIntent openIntent = taskStackBuilder.getPendingIntent(
                    0,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            builder = new NotificationCompat.Builder(context)
                    .setContentIntent(openIntent)
                    .setDeleteIntent(pendingDeleteIntent)
                    .setColor(context.getResources().getColor(R.color.color_blue_500))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(context.getText(R.string.title_app))
                    .setContentText(notificationText)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText))
                    .setAutoCancel(true);
        } else {
            // The public strings are read without arguments, while the private ones are formatted
            // with title, amount and account name. A type other than these three leaves both texts
            // null.
            switch (transactionType) {
                case "income":
                    publicText = context.getString(R.string.text_notification_recurring_income_public);
                    privateText = context.getString(R.string.text_notification_recurring_income,
                            transactionTitle, amount, accountName);
                    break;
                case "payment":
                    publicText = context.getString(R.string.text_notification_recurring_payment_public);
                    privateText = context.getString(R.string.text_notification_recurring_payment,
                            transactionTitle, amount, accountName);
                    break;
                case "transfer":
                    publicText = context.getString(R.string.text_notification_recurring_transfer_public);
                    privateText = context.getString(R.string.text_notification_recurring_transfer,
                            transactionTitle, amount, accountName);
                    break;
            }

            PendingIntent openIntent;
            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
            // On tablets only MainActivity opens, with the transaction and account ids as extras.
            // On phones a three-screen back stack is built.
            if (PieBudgetApplication.isTablet(context)) {
                Intent openActivityIntent = new Intent(context, MainActivity.class);
                openActivityIntent.putExtra("transaction_id", transactionId);
                openActivityIntent.putExtra("account_id", accountId);
                // account_type is 2 when the transaction's user matches the stored user id and 1
                // otherwise; the same rule sets "type" and "account_type" on the phone path.
                if (userId.equals(AppPreferences.getUserId(context))) {
                    openActivityIntent.putExtra("account_type", 2);
                } else {
                    openActivityIntent.putExtra("account_type", 1);
                }

                taskStackBuilder.addParentStack(MainActivity.class);
                taskStackBuilder.addNextIntent(openActivityIntent);
            } else {
                // The detail screen gets the transaction id and its type, so it can show the
                // transaction's kind.
                Intent openTransactionDetailsIntent = new Intent(context, TransactionDetailActivity.class);
                openTransactionDetailsIntent.putExtra("transaction_id", transactionId);
                openTransactionDetailsIntent.putExtra("transaction_type", transactionType);

                Intent openTransactionsListIntent = new Intent(context, TransactionsListActivity.class);
                openTransactionsListIntent.putExtra("account_id", accountId);
                openTransactionsListIntent.putExtra("account_privacy", accountPrivacy);
                openTransactionsListIntent.putExtra("currency", accountCurrency);
                openTransactionsListIntent.putExtra("envelope_id", envelopeId);
                // fragment_type is 1 when an account id is given, 2 when only an envelope id is,
                // and left unset when both are null.
                if (accountId != null) {
                    openTransactionsListIntent.putExtra("fragment_type", 1);
                } else if (envelopeId != null) {
                    openTransactionsListIntent.putExtra("fragment_type", 2);
                }
                openTransactionsListIntent.putExtra("title", accountTitle);
                // This is the stored user id, not the transaction's userId parameter.
                openTransactionsListIntent.putExtra("user_id",
                        AppPreferences.getUserId(context));
                if (userId.equals(AppPreferences.getUserId(context))) {
                    openTransactionsListIntent.putExtra("type", 2);
                } else {
                    openTransactionsListIntent.putExtra("type", 1);
                }

                Intent openActivityIntent = new Intent(context, MainActivity.class);
                if (userId.equals(AppPreferences.getUserId(context))) {
                    openActivityIntent.putExtra("account_type", 2);
                } else {
                    openActivityIntent.putExtra("account_type", 1);
                }

                // Declared parents of TransactionDetailActivity come first, then MainActivity, the
                // list and the detail are pushed in that order. Back from the detail therefore
                // returns to the list and then to MainActivity; reordering these calls changes
                // that path.
                taskStackBuilder.addParentStack(TransactionDetailActivity.class);
                taskStackBuilder.addNextIntent(openActivityIntent);
                taskStackBuilder.addNextIntent(openTransactionsListIntent);
                taskStackBuilder.addNextIntent(openTransactionDetailsIntent);
            }

            // With its own request code and FLAG_UPDATE_CURRENT, a matching PendingIntent already
            // registered takes on these extras. A notification still on screen then opens the
            // latest transaction, and the other notifications' MainActivity intents stay apart.
            openIntent = taskStackBuilder.getPendingIntent(
                    transactionNotificationId,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // Public version, shown instead of the private one on a secure lock screen. It carries
            // only publicText, so the title, amount and account stay hidden there.
            Notification notification = new NotificationCompat.Builder(context)
                    .setContentIntent(openIntent)
                    .setDeleteIntent(pendingDeleteIntent)
                    .setColor(context.getResources().getColor(R.color.color_blue_500))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(context.getText(R.string.title_app))
                    .setContentText(publicText)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(publicText))
                    .setAutoCancel(true)
                    .build();

            // Private version with the full text; VISIBILITY_PRIVATE together with
            // setPublicVersion makes the lock screen show the notice built above.
            builder = new NotificationCompat.Builder(context)
                    .setContentIntent(openIntent)
                    .setDeleteIntent(pendingDeleteIntent)
                    .setColor(context.getResources().getColor(R.color.color_blue_500))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(context.getText(R.string.title_app))
                    .setContentText(privateText)
                    .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                    .setPublicVersion(notification)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(privateText))
                    .setAutoCancel(true);
        }
        // Closed after both branches have read the count.
        notificationCursor.close();

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both branches post under this one id, so a summary replaces a single notice and a later
        // single notice replaces a summary.
        notificationManager.notify(transactionNotificationId, builder.build());
    }

    /**
     * Same layout as the sync notice; a tap opens MainActivity through the shared request-code-0
     * PendingIntent.
     */
    public static void showPromoCodeActivatedNotification(Context context) {
        String notificationText = context.getString(R.string.text_notification_promo_code_activated);
        Intent openMainIntent = new Intent(context, MainActivity.class);
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        taskStackBuilder.addParentStack(MainActivity.class);
        taskStackBuilder.addNextIntent(openMainIntent);
        PendingIntent openIntent = taskStackBuilder.getPendingIntent(
                0,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentIntent(openIntent)
                .setColor(context.getResources().getColor(R.color.color_blue_500))
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getText(R.string.title_app))
                .setContentText(notificationText)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText))
                .setAutoCancel(true);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(promoCodeActivatedNotificationId, builder.build());
    }

    /**
     * Same layout as the sync notice, posted under promoCodeExpiredNotificationId.
     */
    public static void showPromoCodeExpiredNotification(Context context) {
        String notificationText = context.getString(R.string.text_notification_promo_code_expired);
        Intent openMainIntent = new Intent(context, MainActivity.class);
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        taskStackBuilder.addParentStack(MainActivity.class);
        taskStackBuilder.addNextIntent(openMainIntent);
        PendingIntent openIntent = taskStackBuilder.getPendingIntent(
                0,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentIntent(openIntent)
                .setColor(context.getResources().getColor(R.color.color_blue_500))
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getText(R.string.title_app))
                .setContentText(notificationText)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText))
                .setAutoCancel(true);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(promoCodeExpiredNotificationId, builder.build());
    }

    /**
     * Same layout as the sync notice, posted under subscriptionActivatedNotificationId.
     */
    public static void showSubscriptionActivatedNotification(Context context) {
        String notificationText = context.getString(R.string.text_notification_subscription_activated);
        Intent openMainIntent = new Intent(context, MainActivity.class);
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        taskStackBuilder.addParentStack(MainActivity.class);
        taskStackBuilder.addNextIntent(openMainIntent);
        PendingIntent openIntent = taskStackBuilder.getPendingIntent(
                0,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentIntent(openIntent)
                .setColor(context.getResources().getColor(R.color.color_blue_500))
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getText(R.string.title_app))
                .setContentText(notificationText)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText))
                .setAutoCancel(true);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(subscriptionActivatedNotificationId, builder.build());
    }

    /**
     * Same layout as the sync notice, posted under subscriptionDeactivatedNotificationId.
     */
    public static void showSubscriptionDeactivatedNotification(Context context) {
        String notificationText = context.getString(R.string.text_notification_subscription_deactivated);
        Intent openMainIntent = new Intent(context, MainActivity.class);
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        taskStackBuilder.addParentStack(MainActivity.class);
        taskStackBuilder.addNextIntent(openMainIntent);
        PendingIntent openIntent = taskStackBuilder.getPendingIntent(
                0,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentIntent(openIntent)
                .setColor(context.getResources().getColor(R.color.color_blue_500))
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getText(R.string.title_app))
                .setContentText(notificationText)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText))
                .setAutoCancel(true);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(subscriptionDeactivatedNotificationId, builder.build());
    }

    /**
     * A tap on the body opens MainActivity with the "subscribe" extra, while the action button
     * opens NotificationActionActivity instead.
     */
    public static void showNoSubscriptionNotification(Context context) {
        String notificationText = context.getString(R.string.text_notification_no_subscription);

        Intent subscribeIntent = new Intent(context, MainActivity.class);
        subscribeIntent.putExtra("subscribe", true);
        // Its own request code keeps the "subscribe" extra off the other MainActivity intents.
        PendingIntent subscribePendingIntent = PendingIntent.getActivity(context,
                noSubscriptionNotificationId, subscribeIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // NEW_TASK with CLEAR_TASK starts NotificationActionActivity in a fresh task, clearing any
        // task it would have joined. FLAG_CANCEL_CURRENT drops any earlier PendingIntent for this
        // intent and issues a new one.
        Intent stayOnIntent = new Intent(context, NotificationActionActivity.class);
        stayOnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent stayOnPendingIntent = PendingIntent.getActivity(context,
                0, stayOnIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentIntent(subscribePendingIntent)
                .setColor(context.getResources().getColor(R.color.color_blue_500))
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getText(R.string.title_app))
                .setContentText(notificationText)
                .addAction(R.drawable.ic_cloud_white_24dp,
                        context.getString(R.string.action_subscribe), stayOnPendingIntent)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText))
                .setAutoCancel(true);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted under noSubscriptionNotificationId, so a repeat prompt replaces the earlier one.
        notificationManager.notify(noSubscriptionNotificationId, builder.build());
    }
}
