/*
 * Shows an account spinner and an envelope spinner and reports the chosen pair to an
 * OnFilterSubmitListener. onCreate reads the preselected ids from the arguments and builds both
 * adapters with their view binders. onCreateDialog inflates the view, attaches the adapters and
 * starts loader 8 for accounts and loader 9 for envelopes. Each finished load goes through
 * onCursorLoaded, which prepends an "all" row, restores the preselected item and enables submit
 * only when both lists have rows. onStart then hooks SubmitClickListener onto the positive button,
 * which exists only once the dialog is shown.
 */
package com.ixtazo.piebudget.view.accounts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.contentprovider.PieBudgetContentProvider;
import com.ixtazo.piebudget.helper.AnalyticsTracker;
import com.ixtazo.piebudget.helper.AppPreferences;

public class FilterSearchResultsDialog extends DialogFragment implements LoaderManager.LoaderCallbacks {
    private TextView accountLabel;
    private TextView envelopeLabel;
    Spinner accountSpinner;
    Spinner envelopeSpinner;

    /**
     * These are the ids to preselect; null leaves the "all" row selected.
     */
    private String accountId;
    private String envelopeId;

    /**
     * These fields are package-visible so SubmitClickListener can read the current cursors and
     * spinner positions.
     */
    SimpleCursorAdapter accountAdapter;
    SimpleCursorAdapter envelopeAdapter;

    /**
     * Must be set through setListener before the submit button is pressed, since
     * SubmitClickListener calls it directly.
     */
    OnFilterSubmitListener listener;

    /**
     * Either id may be null, which onCreate stores as is and onCursorLoaded treats as selecting
     * the "all" row.
     */
    public static FilterSearchResultsDialog newInstance(String accountId, String envelopeId) {
        FilterSearchResultsDialog fragment = new FilterSearchResultsDialog();

        Bundle args = new Bundle();
        args.putString("account_id", accountId);
        args.putString("envelope_id", envelopeId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Called from onLoadFinished for each loader. cursorIndex is the spinner position to select,
     * and it starts at 0, the prepended "all" row.
     */
    public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor){
        int cursorIndex = 0;
        Button submitButton = ((AlertDialog)getDialog()).getButton(Dialog.BUTTON_POSITIVE);
        assert(submitButton != null);

        switch(loader.getId()){
            case 8:
                // With no accounts the spinner is hidden, submit is disabled and the empty cursor
                // is never handed to the adapter. On a first load that leaves the adapter's count
                // at 0, so the envelope branch also keeps submit off.
                if(cursor.getCount() == 0){
                    accountSpinner.setVisibility(View.INVISIBLE);
                    accountLabel.setText(getString(R.string.text_no_accounts));

                    submitButton.setEnabled(false);
                }
                else{
                    accountSpinner.setVisibility(View.VISIBLE);
                    accountLabel.setText(getString(R.string.text_hint_account));

                    // Submit turns on only once the other list has also received rows, so
                    // whichever load finishes second enables it.
                    if(envelopeAdapter.getCount() != 0)
                        submitButton.setEnabled(true);

                    // add "all accounts" option
                    final String[] ALL_ACCOUNT_COLUMNS = new String[]{"id", "_id", "name", "user_id"};
                    // The extra row has a null id, which SubmitClickListener passes on as the
                    // "all" choice. Its _id is -1 because CursorAdapter needs that column. It
                    // carries the current user id so AccountNameViewBinder adds no house prefix.
                    MatrixCursor allAccountsRow = new MatrixCursor(ALL_ACCOUNT_COLUMNS);
                    allAccountsRow.addRow(new String[]{null, String.valueOf(-1), getString(R.string.text_all_accounts), AppPreferences.getUserId(getActivity())});

                    MergeCursor mergeCursor = new MergeCursor(new Cursor[]{allAccountsRow, cursor});
                    accountAdapter.swapCursor(mergeCursor);

                    // the extra first row shifts every spinner position by one
                    if(accountId != null) {
                        // A match at loaded position k selects spinner position k+1; for example,
                        // the third row (k=2) gives 3. With no match, the "all" row stays selected.
                        while(cursor.moveToNext()) {
                            cursorIndex += 1;
                            if(cursor.getString(cursor.getColumnIndex("id")).equals(accountId))
                                break;
                        }
                        // If the loop runs off the end without a match, isAfterLast is true and
                        // the selection falls back to 0. A match breaks out before that, even on
                        // the last row.
                        if (cursor.isAfterLast()) cursorIndex = 0;
                    }

                    // Applied after swapCursor so the chosen position already exists in the
                    // adapter.
                    accountSpinner.setSelection(cursorIndex);
                }
                break;

            case 9:
                // Mirrors the account branch: an empty envelope list hides its spinner and
                // disables submit.
                if(cursor.getCount() == 0){
                    envelopeSpinner.setVisibility(View.INVISIBLE);
                    envelopeLabel.setText(getString(R.string.text_no_envelopes));

                    submitButton.setEnabled(false);
                }
                else{
                    envelopeSpinner.setVisibility(View.VISIBLE);
                    envelopeLabel.setText(getString(R.string.text_hint_envelope));

                    if(accountAdapter.getCount() != 0)
                        submitButton.setEnabled(true);

                    // add "all envelopes" option
                    final String[] ALL_ENVELOPES_COLUMNS = new String[]{"id", "_id", "name", "parent_type"};
                    MatrixCursor allEnvelopesRow = new MatrixCursor(ALL_ENVELOPES_COLUMNS);
                    // The "all envelopes" row has a null id and parent_type "user", so
                    // EnvelopeNameViewBinder leaves its name unprefixed and SubmitClickListener
                    // reports null.
                    allEnvelopesRow.addRow(new String[]{null, String.valueOf(-1), getString(R.string.text_all_envelopes), "user"});
                    MergeCursor mergeCursor = new MergeCursor(new Cursor[]{allEnvelopesRow, cursor});

                    envelopeAdapter.swapCursor(mergeCursor);

                    // the extra first row shifts every spinner position by one
                    if(envelopeId != null){
                        while(cursor.moveToNext()){
                            cursorIndex += 1;
                            if(cursor.getString(cursor.getColumnIndex("id")).equals(envelopeId))
                                break;
                        }
                        // Same fallback as for accounts: when no envelope matches envelopeId, the
                        // "all" row at position 0 stays selected.
                        if (cursor.isAfterLast()) cursorIndex = 0;
                    }

                    envelopeSpinner.setSelection(cursorIndex);
                }
                break;
        }
    }

    public void setListener(OnFilterSubmitListener parent){
        listener = parent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read here so both ids are set before onCreateDialog starts the loaders whose callbacks
        // use them.
        accountId = getArguments().getString("account_id");
        envelopeId = getArguments().getString("envelope_id");

        String[] accountDisplayedColumns = {"name"};
        int[] accountItemsIndexes = {R.id.spinner_row_account_textview_title};

        String[] envelopeDisplayedColumns = {"name"};
        int[] envelopeItemsIndexes = {R.id.spinner_row_envelope_textview_title};

        // Both adapters start with no cursor and show only the name column, with the view binders
        // adding the house prefix. They must exist before onCreateDialog attaches them to the
        // spinners.
        accountAdapter = new SimpleCursorAdapter(getActivity(), R.layout.layout_spinner_row_account, null, accountDisplayedColumns, accountItemsIndexes, 0);
        accountAdapter.setDropDownViewResource(R.layout.layout_spinner_dropdown_row_account);
        accountAdapter.setViewBinder(new AccountNameViewBinder(this));

        envelopeAdapter = new SimpleCursorAdapter(getActivity(), R.layout.layout_spinner_row_envelope, null, envelopeDisplayedColumns, envelopeItemsIndexes, 0);
        envelopeAdapter.setDropDownViewResource(R.layout.layout_spinner_dropdown_row_envelope);
        envelopeAdapter.setViewBinder(new EnvelopeNameViewBinder(this));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        assert(getActivity() != null);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.fragment_filter_search_results, null);
        assert(dialogView != null);

        TextView titleView = (TextView) dialogView.findViewById(R.id.fragment_filter_search_results_textview_title);
        titleView.setText(getString(R.string.title_dialog_filter_results));

        accountLabel = (TextView)dialogView.findViewById(R.id.fragment_filter_search_results_textview_account);
        envelopeLabel = (TextView)dialogView.findViewById(R.id.fragment_filter_search_results_textview_envelope);

        accountSpinner = (Spinner)dialogView.findViewById(R.id.fragment_filter_search_results_spinner_account);
        envelopeSpinner = (Spinner)dialogView.findViewById(R.id.fragment_filter_search_results_spinner_envelope);

        accountSpinner.setAdapter(accountAdapter);
        envelopeSpinner.setAdapter(envelopeAdapter);

        // If a loader with this id already exists, restartLoader runs a fresh query; otherwise
        // initLoader creates one through onCreateLoader. Either way the results arrive in
        // onLoadFinished.
        Loader loader = getLoaderManager().getLoader(8);
        if (loader != null)
            getLoaderManager().restartLoader(8, null, this);
        else
            getLoaderManager().initLoader(8, null, this);
        loader = getLoaderManager().getLoader(9);
        if (loader != null)
            getLoaderManager().restartLoader(9, null, this);
        else
            getLoaderManager().initLoader(9, null, this);

        // The positive button gets a null listener here and onStart replaces its click handler
        // with SubmitClickListener. Pressing it therefore no longer dismisses the dialog
        // automatically, so SubmitClickListener dismisses it itself.
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .setPositiveButton(R.string.text_submit, null)
                .setNegativeButton(R.string.text_cancel, null)
                .create();

        AnalyticsTracker.trackScreen("Filter Search Results Screen");
        // Touches outside the dialog do not cancel it.
        dialog.setCanceledOnTouchOutside(false);
        // Keeps the soft keyboard hidden when the dialog window appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;

        switch(id){
            case 8:
                String[] accountDisplayedColumns = {"Accounts.id",
                                                    "Accounts._id",
                                                    "Accounts.name",
                                                    "Accounts.user_id"};

                String accountSelection = "user_id = '" + AppPreferences.getUserId(getActivity()) + "' OR privacy = 2";

                cursorLoader = new CursorLoader(getActivity(), PieBudgetContentProvider.accountsUri, accountDisplayedColumns, accountSelection, null, "name ASC");
                break;

            case 9:
                String[] envelopeDisplayedColumns = {"Envelopes.id",
                                                     "Envelopes._id",
                                                     "Envelopes.name",
                                                     "Envelopes.parent_type"};

                cursorLoader = new CursorLoader(getActivity(), PieBudgetContentProvider.envelopesUri, envelopeDisplayedColumns, null, null, "name ASC");
        }

        return cursorLoader;
    }

    @Override
    public void onDestroy() {
        // Destroying both loaders stops further callbacks into this fragment once it is gone.
        getLoaderManager().destroyLoader(8);
        getLoaderManager().destroyLoader(9);

        super.onDestroy();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw LoaderCallbacks type delivers Object, so the data is cast to Cursor here.
        onCursorLoaded(loader, (Cursor)data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // A reset loader's cursor must no longer be used, so the matching adapter is emptied.
        switch(loader.getId()){
            case 8:
                accountAdapter.swapCursor(null);
                break;

            case 9:
                envelopeAdapter.swapCursor(null);
                break;
        }
    }

    @Override
    public void onStart(){
        super.onStart();

        // After super.onStart has shown the dialog, getButton returns the positive button, so the
        // click handler can only be attached here.
        Button submitButton = ((AlertDialog)getDialog()).getButton(Dialog.BUTTON_POSITIVE);
        assert(submitButton != null);

        submitButton.setOnClickListener(new SubmitClickListener(this));
    }
}
