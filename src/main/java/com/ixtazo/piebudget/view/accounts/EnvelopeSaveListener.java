/*
 * Saves the envelope dialog when its button is pressed. Both fields are validated first, and any
 * field that fails shakes. When both pass, the content provider inserts a row for a new envelope
 * or updates the row of an existing one. Each envelope write is followed by an event row naming
 * the action, the envelope and the user. The savings flag can also clear is_savings on the
 * envelope at savingsEnvelopeId, which is logged the same way, and the dialog is then dismissed.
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

class EnvelopeSaveListener implements View.OnClickListener {

    /**
     * Taken from EditEnvelopeDialogFragment's desired assertion status, so the null checks below
     * throw only when assertions are enabled for that class.
     */
    private final static boolean assertionsOff;

    static {
        assertionsOff = !EditEnvelopeDialogFragment.class.desiredAssertionStatus();
    }

    final EditEnvelopeDialogFragment dialog;

    EnvelopeSaveListener(EditEnvelopeDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (!assertionsOff && dialog.budgetEditText.getText() == null) {
            throw new AssertionError();
        }
        if (!assertionsOff && dialog.nameEditText.getText() == null) {
            throw new AssertionError();
        }
        Animation shakeAnimation = AnimationUtils.loadAnimation(dialog.getActivity(),
                R.anim.shake_animation);
        if (!assertionsOff && shakeAnimation == null) {
            throw new AssertionError();
        }
        // Each field is tested even when the first one fails, so both invalid fields shake
        // together.
        boolean isValid = dialog.nameEditText.testValidity();
        if (!dialog.nameEditText.testValidity()) {
            dialog.nameEditText.startAnimation(shakeAnimation);
        }
        isValid &= dialog.budgetEditText.testValidity();
        if (!dialog.budgetEditText.testValidity()) {
            dialog.budgetEditText.startAnimation(shakeAnimation);
        }
        if (isValid) {
            dialog.reset = dialog.resetCheckBox.isChecked();
            dialog.isSavings = dialog.savingsCheckBox.isChecked();

            String amountString = dialog.budgetEditText.getText().toString().replaceAll(",", "");
            // Commas are stripped first, so "1,500" becomes 1500.0. parseDouble throws
            // NumberFormatException on text it cannot read, so this depends on testValidity having
            // rejected such text.
            dialog.budget = Double.parseDouble(amountString);

            // A random colour is made on every save, but only the create branch writes it;
            // substring(1) drops the first character of the hex string.
            String color = ColorUtils.toHexColorString(ColorUtils.randomArgbColor()).substring(1);
            dialog.envelopeName = dialog.nameEditText.getText().toString();
            // fragmentType 1 and 2 choose the analytics label; any other value sends a null label.
            String envelopeType = null;
            if (dialog.fragmentType == 1) {
                envelopeType = "House Envelope";
            } else if (dialog.fragmentType == 2) {
                envelopeType = "Personal Envelope";
            }
            // A null envelopeId means the dialog is creating an envelope.
            if (dialog.envelopeId == null) {
                //Create event.
                AnalyticsTracker.trackEventWithLabel("Edit Envelope Screen", "Envelopes",
                        "Create", envelopeType);
                int currencyPosition = dialog.currencySpinner.getSelectedItemPosition();
                String currency_code = dialog.getResources().getStringArray(R.array.currency_values)
                        [currencyPosition];

                String parentId;
                String parentType;

                // The random UUID is reused below as the event's type_id, so the event points at
                // this row.
                String envelopeId = UUID.randomUUID().toString();
                // fragmentType 2 makes the current user the parent. Any other value makes the
                // house the parent, with its id turned into a string.
                if (dialog.fragmentType == 2) {
                    parentId = AppPreferences.getUserId(dialog.getActivity());
                    parentType = "user";
                } else {
                    parentId = String.valueOf(AppPreferences.getHouseId(dialog.getActivity()));
                    parentType = "house";
                }
                Uri uri = PieBudgetContentProvider.envelopesUri;
                ContentValues envelopeValues = new ContentValues(10); // Num. values
                envelopeValues.put("balance", 0);
                envelopeValues.put("budget", dialog.budget);
                envelopeValues.put("color", color);
                envelopeValues.put("currency", currency_code);
                envelopeValues.put("id", envelopeId);
                envelopeValues.put("name", dialog.envelopeName);
                envelopeValues.put("parent_id", parentId);
                envelopeValues.put("parent_type", parentType);
                envelopeValues.put("is_reset", dialog.reset ? 1 : 0);
                envelopeValues.put("is_savings", dialog.isSavings ? 1 : 0);

                dialog.getActivity().getContentResolver().insert(uri, envelopeValues);

                ContentValues eventValues = new ContentValues(4); // Num. values
                eventValues.put("action", Event.ACTION_CREATE);
                eventValues.put("type", Event.TYPE_ENVELOPE);
                eventValues.put("type_id", envelopeId);
                eventValues.put("user_id", AppPreferences.getUserId(dialog.getActivity()));

                dialog.getActivity().getContentResolver().insert(PieBudgetContentProvider.eventsUri, eventValues);

                // The old envelope's flag is cleared only when the dialog found an existing
                // savings envelope and the new envelope is marked as savings.
                if (dialog.hasSavingsEnvelope) {
                    if (dialog.isSavings) {
                        //If savings was on, disable it on the previous savings envelope.
                        Uri previousSavingsUri = Uri.parse(PieBudgetContentProvider.envelopesUri + "/" + dialog.savingsEnvelopeId);
                        ContentValues savingsValues = new ContentValues(1);
                        savingsValues.put("is_savings", 0);

                        dialog.getActivity().getContentResolver().update(previousSavingsUri, savingsValues, null, null);

                        ContentValues savingsEventValues = new ContentValues(4); // Num. values
                        savingsEventValues.put("action", Event.ACTION_UPDATE);
                        savingsEventValues.put("type", Event.TYPE_ENVELOPE);
                        savingsEventValues.put("type_id", dialog.savingsEnvelopeId);
                        savingsEventValues.put("user_id", AppPreferences.getUserId(dialog.getActivity()));

                        dialog.getActivity().getContentResolver().insert(PieBudgetContentProvider.eventsUri, savingsEventValues);
                    }
                }
            } else {
                AnalyticsTracker.trackEventWithLabel("Edit Envelope Screen", "Envelopes", "Edit",
                        envelopeType);

                // An edit addresses the row by appending the id to the envelopes URI. It changes
                // only budget, name and the two flags; colour and currency stay as stored.
                Uri uri = Uri.parse(PieBudgetContentProvider.envelopesUri + "/" + dialog.envelopeId);
                ContentValues envelopeValues = new ContentValues(4); // Num. values
                envelopeValues.put("budget", dialog.budget);
                envelopeValues.put("name", dialog.envelopeName);
                envelopeValues.put("is_reset", dialog.reset ? 1 : 0);
                envelopeValues.put("is_savings", dialog.isSavings ? 1 : 0);

                dialog.getActivity().getContentResolver().update(uri, envelopeValues, null, null);

                ContentValues eventValues = new ContentValues(4); // Num. values
                eventValues.put("action", Event.ACTION_UPDATE);
                eventValues.put("type", Event.TYPE_ENVELOPE);
                eventValues.put("type_id", dialog.envelopeId);
                eventValues.put("user_id", AppPreferences.getUserId(dialog.getActivity()));

                dialog.getActivity().getContentResolver().insert(PieBudgetContentProvider.eventsUri, eventValues);

                // Any change of the savings flag, on or off, clears is_savings on the envelope at
                // savingsEnvelopeId and logs an update event for it.
                if (dialog.isSavings != dialog.wasSavings) {
                    //If savings was on, disable it on the previous savings envelope.
                    Uri previousSavingsUri = Uri.parse(PieBudgetContentProvider.envelopesUri + "/" + dialog.savingsEnvelopeId);
                    ContentValues savingsValues = new ContentValues(1);
                    savingsValues.put("is_savings", 0);

                    dialog.getActivity().getContentResolver().update(previousSavingsUri, savingsValues, null, null);

                    ContentValues savingsEventValues = new ContentValues(4); // Num. values
                    savingsEventValues.put("action", Event.ACTION_UPDATE);
                    savingsEventValues.put("type", Event.TYPE_ENVELOPE);
                    savingsEventValues.put("type_id", dialog.savingsEnvelopeId);
                    savingsEventValues.put("user_id", AppPreferences.getUserId(dialog.getActivity()));

                    dialog.getActivity().getContentResolver().insert(PieBudgetContentProvider.eventsUri, savingsEventValues);

                }
            }

            // Dismissing only inside the valid branch keeps the dialog open for correction when
            // validation fails.
            dialog.dismiss();
        }
    }
}
