/*
 * Shows a form to create an account or, when given an id and name, to edit that account's name and
 * privacy. onCreate loads the stored privacy from the content provider when editing, and a saved
 * instance state overrides it. onCreateDialog inflates the form, hides the currency picker when
 * editing or preselects the preferred currency when creating, and checks the radio button for the
 * privacy value. SaveAccountClickListener, attached to the confirm button in onStart, reads the
 * package-private view fields to write the changes.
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
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.andreabaccega.widget.FormEditText;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.contentprovider.PieBudgetContentProvider;
import com.ixtazo.piebudget.helper.AnalyticsTracker;
import com.ixtazo.piebudget.helper.AppPreferences;

public class EditAccountDialogFragment extends DialogFragment {

    /**
     * Privacy level as an integer. The radio button at child index privacy + 1 stands for it, so 0
     * maps to the group's second child.
     */
    private int privacy = 0;
    FormEditText nameEditText;
    Spinner currencySpinner;
    RadioGroup privacyRadioGroup;
    /**
     * Null means create mode; it is set only from the arguments bundle.
     */
    String accountId;
    private String accountName;

    public static EditAccountDialogFragment newInstance(String id, String name) {

        EditAccountDialogFragment fragment = new EditAccountDialogFragment();

        Bundle arguments = new Bundle();
        arguments.putString("id", id);
        arguments.putString("name", name);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Sets no arguments, so accountId stays null and the dialog opens in create mode.
     */
    public static EditAccountDialogFragment newInstance() {
        return new EditAccountDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null) {
            accountId = getArguments().getString("id");
            accountName = getArguments().getString("name");
            String[] projections = { "Accounts.id", "Accounts.currency", "Accounts.privacy"};
            Uri accountUri = Uri.parse(PieBudgetContentProvider.accountsUri + "/" + accountId);
            Cursor accountCursor = getActivity().getContentResolver().query(accountUri, projections, null, null, null);

            assert accountCursor != null;
            // If no row matches the id, privacy keeps its default of 0.
            if (accountCursor.moveToFirst()) {
                privacy = accountCursor.getInt(accountCursor.getColumnIndex("privacy"));
            }

            accountCursor.close();
        }

        // Runs after the database read, so a value saved across recreation wins over the stored
        // one and keeps the user's unsaved choice.
        if (savedInstanceState != null) {
            privacy = savedInstanceState.getInt("privacy");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String titleText;

        if (accountId == null) {
            titleText = getString(R.string.title_dialog_add_account);
        } else {
            titleText = getString(R.string.title_dialog_edit_account);
        }

        assert getActivity() != null;

        View root = getActivity().getLayoutInflater().inflate(R.layout.fragment_edit_account, null);
        assert root != null;

        TextView title = (TextView) root.findViewById(R.id.fragment_edit_account_textview_title);
        title.setText(titleText);


        currencySpinner = (Spinner) root.findViewById(R.id.fragment_edit_account_spinner_currency);
        nameEditText = (FormEditText) root.findViewById(R.id.fragment_edit_account_edittext_name);
        privacyRadioGroup = (RadioGroup) root.findViewById(R.id.fragment_edit_account_radio_group);

        // Editing hides the currency spinner, because SaveAccountClickListener updates only name
        // and privacy for existing accounts.
        if(accountId != null) {
            currencySpinner.setVisibility(View.GONE);
            nameEditText.setText(accountName);
        } else {
            String defaultCurrency = AppPreferences.getCurrency(getActivity());
            String[] currencyList = getResources().getStringArray(R.array.currency_values);

            int i;
            // Leaves i at the position of the preferred currency in the currency values array.
            // SaveAccountClickListener indexes the same array by the spinner position.
            for(i = 0; i < currencyList.length; i++) {
                if(currencyList[i].equals(defaultCurrency)) { break;}
            }

            currencySpinner.setSelection(i);
        }

        // Child index is privacy + 1; for example, privacy 2 checks the child at index 3.
        // onSaveInstanceState and SaveAccountClickListener reverse this by subtracting 1.
        View privacyView = privacyRadioGroup.getChildAt(privacy + 1);
        assert privacyView != null;
        privacyRadioGroup.check(privacyView.getId());

        // Setup the dialog
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(root)
                .setPositiveButton(R.string.text_submit, null)
                .setNegativeButton(R.string.text_cancel, null)
                .create();

        AnalyticsTracker.trackScreen("Edit Account Screen");
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Reads privacy from the checked button rather than the field, so changes the user made
        // since onCreate survive recreation.
        int radioGroupId = privacyRadioGroup.getCheckedRadioButtonId();
        View selectedRadioButton = privacyRadioGroup.findViewById(radioGroupId);
        int privacy = privacyRadioGroup.indexOfChild(selectedRadioButton) - 1;

        savedInstanceState.putInt("privacy", privacy);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        AlertDialog dialog = (AlertDialog) getDialog();
        Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);

        assert positiveButton != null;
        // Set after super.onStart() has shown the dialog, when the button exists. Replacing its
        // listener stops the dialog from closing on its own when validation fails.
        positiveButton.setOnClickListener(new SaveAccountClickListener(this));
    }
}
