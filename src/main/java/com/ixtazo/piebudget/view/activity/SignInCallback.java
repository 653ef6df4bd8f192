/*
 * Reacts to the outcome of a sign-in request for SignInActivity. On failure, it maps HTTP status
 * codes to toasts, and a CONFLICT also gives the local user a new id. On success, it stores the
 * account's token, ids and last purchase record, then saves the account. It then follows one of
 * two paths. If the user is set up on the server, it wipes local data, requests a download sync
 * and returns to MainActivity. If not, it deletes local users, requests a sync and may open
 * SetupActivity. Both success paths finish the sign-in activity.
 */
package com.ixtazo.piebudget.view.activity;

import com.octo.android.robospice.request.listener.PendingRequestListener;
import com.octo.android.robospice.persistence.exception.SpiceException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.ixtazo.piebudget.PieBudgetApplication;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.account.AccountAuthenticator;
import com.ixtazo.piebudget.contentprovider.PieBudgetContentProvider;
import com.ixtazo.piebudget.helper.AppPreferences;
import com.ixtazo.piebudget.helper.NotificationHelper;
import com.ixtazo.piebudget.model.PurchaseRecord;
import com.ixtazo.piebudget.model.User;
import com.ixtazo.piebudget.sync.SyncAdapter;

import java.util.UUID;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

class SignInCallback implements PendingRequestListener<User> {

    final SignInActivity activity;

    SignInCallback(final SignInActivity activity) {
        this.activity = activity;
    }

    /**
     * Nothing needs doing when no pending request exists for this listener.
     */
    @Override
    public void onRequestNotFound() {
        // do nothing
    }

    @Override
    public void onRequestFailure(SpiceException exception) {
        assert activity.getApplicationContext() != null;

        activity.progressDialog.dismiss();

        // Only a cause of type HttpClientErrorException gets a specific message; any other failure falls
        // through to the generic toast below.
        if (exception.getCause() instanceof HttpClientErrorException) {
            HttpClientErrorException httpException = ((HttpClientErrorException) exception.getCause());
            if (httpException.getStatusCode().equals(HttpStatus.UNAUTHORIZED)) {
                Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.toast_sign_in_error_unauthorized), Toast.LENGTH_LONG).show();
                return;
            } else if (httpException.getStatusCode().equals(HttpStatus.FORBIDDEN)) {
                Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.toast_sign_in_error_forbidden), Toast.LENGTH_LONG).show();
                return;
            } else if (httpException.getStatusCode().equals(HttpStatus.CONFLICT)) {
                // On CONFLICT the local user row gets a fresh random id. Envelopes are then
                // repointed to it so they stay linked to that row, and the stored id follows.
                String houseId = UUID.randomUUID().toString();
                // The row to update is addressed by appending the currently stored user id to
                // usersUri.
                Uri uri = Uri.parse(PieBudgetContentProvider.usersUri + "/" + AppPreferences.getUserId(activity.getApplicationContext()));
                ContentValues values = new ContentValues(1);
                values.put("id", houseId);
                activity.getContentResolver().update(uri, values, null, null);

                values = new ContentValues(1);
                values.put("parent_id", houseId);
                // No selection is passed, so every row under userEnvelopesUri gets the new
                // parent_id.
                activity.getContentResolver().update(PieBudgetContentProvider.userEnvelopesUri, values, null, null);
                // The preference is changed only after both content updates, so the first update
                // could still address the row by its old id.
                AppPreferences.setUserId(activity.getApplicationContext(), houseId);

                Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.toast_sign_in_error_conflict), Toast.LENGTH_LONG).show();
                return;
            }
        }
        Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.toast_sign_in_error), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestSuccess(User user) {
        assert activity.getApplicationContext() != null;

        activity.progressDialog.dismiss();

        // These preferences are written before the account is saved and before any sync is
        // requested.
        AppPreferences.setAuthToken(activity.getApplicationContext(), user.getAuthToken());
        AppPreferences.setHouseId(activity.getApplicationContext(), user.getHouseId());
        AppPreferences.setInvitesCount(activity.getApplicationContext(), user.getInvitesCount());
        AppPreferences.setUserId(activity.getApplicationContext(), user.getId());
        AppPreferences.setGcmRegistration(activity.getApplicationContext(), true);

        // The promo code, premium end date and subscription name are written only when the server
        // returned a last purchase record. Otherwise the previously stored values stay.
        PurchaseRecord purchaseRecord = user.getLastPurchaseRecord();
        if (purchaseRecord != null) {
            AppPreferences.setPromoCode(activity.getApplicationContext(), purchaseRecord.getPromoCode());
            AppPreferences.setPremiumEndDate(activity.getApplicationContext(), purchaseRecord.getEndDate());
            AppPreferences.setSubscriptionName(activity.getApplicationContext(), purchaseRecord.getName());
        }

        AccountAuthenticator.saveUserAccount(activity.getApplicationContext(), user);

        Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.toast_sign_in_success), Toast.LENGTH_LONG).show();
        if (user.isSetUp()) {
            // Local data is cleared before the download sync is requested, so that sync starts
            // from an emptied store.
            PieBudgetContentProvider.clearAllData(activity.getApplicationContext());

            AppPreferences.setCurrency(activity.getApplicationContext(), user.getCurrency());
            // This is always true in this branch, since user.isSetUp() was just tested.
            AppPreferences.setSetUp(activity.getApplicationContext(), user.isSetUp());

            Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.toast_download_data), Toast.LENGTH_LONG).show();
            Bundle bundle = new Bundle();
            // The two ContentResolver extras ask the platform to run the sync now, ignoring
            // backoff and automatic-sync settings. The other keys are passed to SyncAdapter
            // through the bundle.
            bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            bundle.putBoolean("download_initializer", true);
            bundle.putBoolean("show_notification", true);
            bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            SyncAdapter.requestSync(activity.getApplicationContext(), user.getId(), bundle);

            AppPreferences.setFirstRun(activity.getApplicationContext(), false);

            Intent intent = new Intent(activity, MainActivity.class);
            // With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity in the task is reused and the
            // activities above it are removed.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        } else {
            // No selection is given, so every row under usersUri is deleted.
            activity.getContentResolver().delete(PieBudgetContentProvider.usersUri, null, null);

            Bundle bundle = new Bundle();
            // "set_up_user" is added only when local preferences already mark setup as done.
            if (AppPreferences.isSetUp(activity.getApplicationContext())) {
                bundle.putBoolean("set_up_user", true);
            }
            bundle.putBoolean("download_initializer", true);
            bundle.putBoolean("upload_only_created", true);
            bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            SyncAdapter.requestSync(activity.getApplicationContext(), user.getId(), bundle);

            // A notification is shown when no subscription is active.
            if (!PieBudgetApplication.isSubscriptionActive(activity.getApplicationContext())) {
                NotificationHelper.showNoSubscriptionNotification(activity.getApplicationContext());
            }

            // Only a sign-in that was not started manually, by a user who has not set up locally,
            // goes on to SetupActivity, and the first-run flag is cleared only on that path.
            if (!activity.manualAction && !AppPreferences.isSetUp(activity.getApplicationContext())) {
                AppPreferences.setFirstRun(activity.getApplicationContext(), false);

                Intent intent = new Intent(activity, SetupActivity.class);
                activity.startActivity(intent);
            }
        }
        // This is reached on both success paths, so the sign-in screen closes after every
        // successful response.
        activity.finish();
    }
}
