/*
 * Serves as a pass-through for a notification action: it opens MainActivity with the "subscribe"
 * extra set to true, cancels the notification with id
 * NotificationHelper.noSubscriptionNotificationId, and finishes at once, so it never shows a
 * screen of its own.
 */
package com.ixtazo.piebudget.view.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixtazo.piebudget.helper.NotificationHelper;

public class NotificationActionActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent launchIntent = new Intent(getApplicationContext(), MainActivity.class);
        launchIntent.putExtra("subscribe", true);
        startActivity(launchIntent);

        NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nManager.cancel(NotificationHelper.noSubscriptionNotificationId);
        finish();
    }
}
