/*
 * Saves the account form of EditAccountDialogFragment when its confirm button is tapped. Once the
 * name passes validation, it derives privacy from the checked radio button. It then either inserts
 * a new account row with a random color, the chosen currency and a zero balance, or updates the
 * name and privacy of the existing account. Both paths also insert an event row naming the action,
 * the account type and id, and the user, for later syncing, and then close the dialog. An invalid
 * name only shakes the field.
 */
package com.ixtazo.piebudget.view.accounts;

import android.content.ContentValues;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.contentprovider.PieBudgetContentProvider;
import com.ixtazo.piebudget.helper.AnalyticsTracker;
import com.ixtazo.piebudget.helper.AppPreferences;
import com.ixtazo.piebudget.model.Event;
import com.ixtazo.util.ColorUtils;

import java.util.UUID;

class SaveAccountClickListener implements View.OnClickListener {

    final EditAccountDialogFragment dialogFragment;

    SaveAccountClickListener(EditAccountDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onClick(View v) {

        assert dialogFragment.nameEditText.getText() != null;

        Animation shake = AnimationUtils.loadAnimation(dialogFragment.getActivity(), R.anim.shake_animation);
        assert shake != null;

        // The validity result is kept here; the dialog stays open while it is false.
        boolean valid = dialogFragment.nameEditText.testValidity();

        if (!dialogFragment.nameEditText.testValidity()) {
            dialogFragment.nameEditText.startAnimation(shake);
        }

        if (valid) {

            int radioGroupId = dialogFragment.privacyRadioGroup.getCheckedRadioButtonId();
            View selectedRadioButton = dialogFragment.privacyRadioGroup.findViewById(radioGroupId);
            // Reverses the privacy + 1 offset used when the form was filled; for example, the
            // child at index 3 gives privacy 2.
            int privacy = dialogFragment.privacyRadioGroup.indexOfChild(selectedRadioButton) - 1;
            String name = dialogFragment.nameEditText.getText().toString();

            String eventLabel = null;

            // Maps privacy 0, 1 and 2 to analytics labels; any other value leaves the label null.
            if(privacy == 0) {
                eventLabel = "Private Account";
            } else if (privacy == 2) {
                eventLabel = "Shared Account";
            } else if (privacy == 1) {
                eventLabel = "Visible Account";
            }

            // A null accountId means create mode, set by the no-argument factory.
            if (dialogFragment.accountId == null) {
                AnalyticsTracker.trackEventWithLabel("Edit Account Screen", "Accounts", "Create", eventLabel);

                String color = ColorUtils.toHexColorString(ColorUtils.randomArgbColor()).substring(1); // Cut the first character
                // The spinner position indexes the currency values array, so the two must list
                // currencies in the same order.
                int selectedCurrency = dialogFragment.currencySpinner.getSelectedItemPosition();
                String currency = dialogFragment.getResources().getStringArray(R.array.currency_values)[selectedCurrency];
                String userId = AppPreferences.getUserId(dialogFragment.getActivity());
                // A random UUID gives the new account its id locally.
                String accountId = UUID.randomUUID().toString();

                // Insert the new account into the database
                Uri uri = PieBudgetContentProvider.accountsUri;

                // Capacity 7 matches the seven values put below; the balance starts at 0.
                ContentValues accountVal = new ContentValues(7);
                accountVal.put("balance", 0);
                accountVal.put("color", color);
                accountVal.put("currency", currency);
                accountVal.put("id", accountId);
                accountVal.put("name", name);
                accountVal.put("privacy", privacy);
                accountVal.put("user_id", userId);

                dialogFragment.getActivity()
                        .getContentResolver()
                        .insert(uri, accountVal);

                // Add an event to the database for syncing
                uri = PieBudgetContentProvider.eventsUri;
                ContentValues eventVal = new ContentValues(4);
                eventVal.put("action", Event.ACTION_CREATE);
                eventVal.put("type", Event.TYPE_ACCOUNT);
                eventVal.put("type_id", accountId);
                eventVal.put("user_id", userId);

                dialogFragment.getActivity()
                        .getContentResolver()
                        .insert(uri, eventVal);

            } else {

                AnalyticsTracker.trackEventWithLabel("Edit Account Screen", "Accounts", "Edit", eventLabel);

                // Only name and privacy are updated. The currency spinner is hidden in edit mode,
                // and balance and color stay unchanged.
                Uri uri = Uri.parse(PieBudgetContentProvider.accountsUri + "/" + dialogFragment.accountId);

                ContentValues accountValues = new ContentValues(2);
                accountValues.put("name", name);
                accountValues.put("privacy", privacy);

                dialogFragment.getActivity()
                        .getContentResolver()
                        .update(uri, accountValues, null, null);

                // Add an event to the database for syncing
                uri = PieBudgetContentProvider.eventsUri;
                ContentValues eventVal = new ContentValues(4);
                eventVal.put("action", Event.ACTION_UPDATE);
                eventVal.put("type", Event.TYPE_ACCOUNT);
                eventVal.put("type_id", dialogFragment.accountId);
                eventVal.put("user_id", AppPreferences.getUserId(dialogFragment.getActivity()));

                dialogFragment.getActivity()
                        .getContentResolver()
                        .insert(uri, eventVal);
            }

            // Reached only when the name is valid, after both database writes.
            dialogFragment.dismiss();
        }
    }
}
