/*
 * Shows a form to add or edit a budget envelope with a name, a budget, a currency and two flags,
 * reset and savings. For an existing envelope, onCreate loads its budget, currency and flags from
 * the content provider; for a new one it takes the preferred currency. findSavingsEnvelope then
 * looks for another savings envelope in that currency. onCreateDialog wires the savings check box
 * and the currency spinner to SavingsCheckListener and CurrencySpinnerListener, and calls
 * updateCheckBoxes to decide which flags are forced. EnvelopeSaveListener, attached in onStart,
 * reads the package-private fields to save.
 */
package com.ixtazo.piebudget.view.accounts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.andreabaccega.widget.FormEditText;
import com.ixtazo.piebudget.PieBudgetApplication;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.contentprovider.PieBudgetContentProvider;
import com.ixtazo.piebudget.helper.AmountTextWatcher;
import com.ixtazo.piebudget.helper.AnalyticsTracker;
import com.ixtazo.piebudget.helper.AppPreferences;

public class EditEnvelopeDialogFragment extends DialogFragment {

    /**
     * currency is the envelope's own currency when editing and the preferred one when adding.
     * savingsEnvelopeId is the first other savings envelope found in that currency.
     */
    String envelopeName, envelopeId, currency, savingsEnvelopeId;
    double budget;
    /**
     * Set to true by findSavingsEnvelope, which never sets it back to false.
     */
    boolean hasSavingsEnvelope = false;
    /**
     * wasSavings is assigned only in onCreate, from the loaded is_savings value, so it keeps the
     * stored flag.
     */
    boolean reset, isSavings, wasSavings;
    /**
     * With a value of 1 and a house id stored in preferences, findSavingsEnvelope searches house
     * envelopes. Any other case searches the user's envelopes.
     */
    int fragmentType;
    FormEditText nameEditText, budgetEditText;
    Spinner currencySpinner;
    CheckBox resetCheckBox, savingsCheckBox;

    private CompoundButton.OnCheckedChangeListener savingsCheckedListener = new SavingsCheckListener(this);

    private AdapterView.OnItemSelectedListener currencySelectedListener = new CurrencySpinnerListener(this);

    public static EditEnvelopeDialogFragment newInstance(int fragmentType) {

        EditEnvelopeDialogFragment fragment = new EditEnvelopeDialogFragment();

        Bundle arguments = new Bundle();
        arguments.putInt("fragment_type", fragmentType);
        fragment.setArguments(arguments);

        return fragment;
    }

    public static EditEnvelopeDialogFragment newInstance(String id, String name) {

        EditEnvelopeDialogFragment fragment = new EditEnvelopeDialogFragment();

        Bundle arguments = new Bundle();
        arguments.putString("id", id);
        arguments.putString("name", name);

        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Scans envelopes of the current currency and records the first savings envelope whose id
     * differs from envelopeId, so an envelope being edited never counts as its own savings
     * envelope. For a new envelope envelopeId is null, so any savings envelope matches.
     */
    final void findSavingsEnvelope() {
        String[] projections = { "Envelopes.id", "Envelopes.is_savings" };

        Uri uri;
        String selection;

        boolean hasHouse = AppPreferences.getHouseId(getActivity()) != null;

        if (fragmentType == 1 && hasHouse) {
            uri = PieBudgetContentProvider.houseEnvelopesUri;
        } else {
            uri = PieBudgetContentProvider.userEnvelopesUri;
        }

        selection = "Envelopes.currency='" + currency + "'";

        Cursor cursor = getActivity().getContentResolver().query(uri, projections, selection, null, null);

        assert cursor != null;

        while(cursor.moveToNext()) {
            String envelopeId = cursor.getString(cursor.getColumnIndex("id"));
            boolean isSavingsEnvelope = cursor.getInt(cursor.getColumnIndex("is_savings")) == 1;

            if (!envelopeId.equals(this.envelopeId) && isSavingsEnvelope) {
                // Keeps the first match; later savings envelopes in the cursor are skipped.
                if (!hasSavingsEnvelope) {
                    hasSavingsEnvelope = true;
                    savingsEnvelopeId = envelopeId;
                }
            }
        }

        cursor.close();
    }

    /**
     * For a new envelope with no other savings envelope in its currency, savings is forced on and
     * reset forced off, and both boxes are locked. If such an envelope exists, reset starts on and
     * savings starts off but can be toggled. For an existing envelope, both boxes show the loaded
     * flags and are locked while isSavings is true.
     */
    final void updateCheckBoxes() {
        if(envelopeId == null) {

            if(!hasSavingsEnvelope) {
                reset = false;
                resetCheckBox.setChecked(false);
                resetCheckBox.setEnabled(false);

                savingsCheckBox.setChecked(true);
                savingsCheckBox.setEnabled(false);
            } else {
                reset = true;
                resetCheckBox.setChecked(true);

                savingsCheckBox.setChecked(false);
                savingsCheckBox.setEnabled(true);
            }

        } else {

            boolean shouldEnableActions = !isSavings;

            resetCheckBox.setEnabled(shouldEnableActions);
            savingsCheckBox.setEnabled(shouldEnableActions);

            resetCheckBox.setChecked(reset);
            savingsCheckBox.setChecked(isSavings);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null) {
            fragmentType = getArguments().getInt("fragment_type");
            envelopeId = getArguments().getString("id");
            envelopeName = getArguments().getString("name");

            // The id argument exists only with the id-and-name factory; the type factory leaves it
            // null.
            if(envelopeId != null) {

                String[] projections = { "Envelopes.budget", "Envelopes.currency", "Envelopes.id", "Envelopes.is_reset", "Envelopes.is_savings"};
                Uri uri = Uri.parse(PieBudgetContentProvider.envelopesUri + "/" + envelopeId);
                Cursor cursor = getActivity().getContentResolver().query(uri, projections, null, null, null);

                assert cursor != null;
                // If the row is missing, budget, currency and the flags keep their defaults: 0,
                // null and false.
                if (cursor.moveToFirst()) {
                    budget = cursor.getDouble(cursor.getColumnIndex("budget"));
                    currency = cursor.getString(cursor.getColumnIndex("currency"));
                    reset = cursor.getInt(cursor.getColumnIndex("is_reset")) == 1;
                    isSavings = cursor.getInt(cursor.getColumnIndex("is_savings")) == 1;
                    wasSavings = isSavings;
                }

                cursor.close();
            } else {
                currency = AppPreferences.getCurrency(getActivity());
            }
        }

        // Runs after currency is known, since the search filters by it.
        findSavingsEnvelope();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String titleText;

        if (envelopeId == null) {
            titleText = getString(R.string.title_dialog_add_envelope);
        } else {
            titleText = getString(R.string.title_dialog_edit_envelope);
        }


        assert getActivity() != null;

        View root = getActivity().getLayoutInflater().inflate(R.layout.fragment_edit_envelope, null);
        assert root != null;

        TextView title = (TextView) root.findViewById(R.id.fragment_edit_envelope_textview_title);
        title.setText(titleText);

        resetCheckBox = (CheckBox) root.findViewById(R.id.fragment_edit_envelope_checkbox_reset);
        savingsCheckBox = (CheckBox) root.findViewById(R.id.fragment_edit_envelope_checkbox_savings);
        // The listener is attached before updateCheckBoxes, so the setChecked calls there reach
        // SavingsCheckListener whenever they change a box's state.
        savingsCheckBox.setOnCheckedChangeListener(savingsCheckedListener);

        budgetEditText = (FormEditText) root.findViewById(R.id.fragment_edit_envelope_edittext_budget);
        budgetEditText.addTextChangedListener(new AmountTextWatcher());

        nameEditText = (FormEditText) root.findViewById(R.id.fragment_edit_envelope_edittext_name);
        currencySpinner = (Spinner) root.findViewById(R.id.fragment_edit_envelope_spinner_currency);

        // Attached before setSelection below, so the initial selection can also reach
        // CurrencySpinnerListener.
        currencySpinner.setOnItemSelectedListener(currencySelectedListener);

        // Runs only once both check boxes are bound; called earlier, it would hit null views.
        updateCheckBoxes();

        if(envelopeId != null) {
            budgetEditText.setText(PieBudgetApplication.formatCurrency(budget));
            // The hint gets the currency code appended in parentheses. The currency cannot change
            // in edit mode, so the spinner is hidden.
            budgetEditText.setHint(budgetEditText.getHint() + " (" + currency + ")");
            currencySpinner.setVisibility(View.GONE);
            nameEditText.setText(envelopeName);
        } else {
            // Reads the preferred currency again rather than relying on onCreate, which set the
            // same value for new envelopes.
            currency = AppPreferences.getCurrency(getActivity());
            budgetEditText.setHint(budgetEditText.getHint() + " (" + currency + ")");
            String[] currencyList = getResources().getStringArray(R.array.currency_values);

            int i;
            // Finds the spinner position of the preferred currency in the currency values array.
            for(i = 0; i < currencyList.length; i++) {
                if(currencyList[i].equals(currency)) { break;}
            }
            currencySpinner.setSelection(i);
        }

        // Setup the dialog
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(root)
                .setPositiveButton(R.string.text_submit, null)
                .setNegativeButton(R.string.text_cancel, null)
                .create();

        AnalyticsTracker.trackScreen("Edit Envelope Screen");
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        AlertDialog dialog = (AlertDialog) getDialog();
        Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);

        assert positiveButton != null;
        // Set after super.onStart() shows the dialog, so the button exists. Replacing its listener
        // skips the AlertDialog's automatic dismiss on that button.
        positiveButton.setOnClickListener(new EnvelopeSaveListener(this));
    }
}
