/*
 * Runs the dialog that adds or edits an income, a payment or a transfer, chosen by the
 * fragment_type argument (1, 2 or 3) that each factory sets. onCreate reads the arguments and, for
 * an edit, loads the transaction's associations from the content provider. onCreateDialog builds
 * the form and starts loader 8 for accounts and loader 9 for envelopes. Each result goes through
 * handleLoadResult, which fills the shared accountsAdapter or envelopesAdapter and builds the rows
 * of the two panels. Every row has its own adapter over a FilteredCursor, kept at the same index
 * as its association, and the refresh methods re-filter all rows after a change.
 */
package com.ixtazo.piebudget.view.accounts;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.andreabaccega.widget.FormEditText;
import com.ixtazo.piebudget.PieBudgetApplication;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.contentprovider.PieBudgetContentProvider;
import com.ixtazo.piebudget.model.TransactionAssociation;
import com.ixtazo.piebudget.helper.AmountTextWatcher;
import com.ixtazo.piebudget.helper.AnalyticsTracker;
import com.ixtazo.piebudget.helper.AppPreferences;
import com.ixtazo.piebudget.helper.FilteredCursor;
import com.ixtazo.piebudget.view.widget.TransactionAssociationsLayout;
import com.ixtazo.piebudget.view.widget.TransactionAssociationsListener;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class EditTransactionFragment extends DialogFragment implements LoaderManager.LoaderCallbacks {

    /**
     * primaryCheckBox is used only for incomes (fragment type 1) and is hidden for payments;
     * scheduledCheckBox switches the recurring controls on and off through
     * scheduledCheckedListener.
     */
    CheckBox primaryCheckBox, scheduledCheckBox;
    /**
     * The amount field is reformatted by amountFocusListener each time it loses focus; the name
     * field is only filled here when editing.
     */
    FormEditText amountEditText, nameEditText;
    /**
     * Type and period spinner positions are the stored recurring values minus one, as
     * configureRecurring sets them; the currency spinner's positions index
     * R.array.currency_values.
     */
    Spinner currencySpinner, typeSpinner, periodSpinner;
    /**
     * firstLayout holds account rows, or in a transfer the rows flagged transfer-from;
     * secondLayout holds envelope rows, or the transfer-to rows. Row i of a layout matches index i
     * of its association list and its adapter list.
     */
    TransactionAssociationsLayout firstLayout, secondLayout;
    /**
     * typeView shows the label of the item last chosen in either the type spinner or the period
     * spinner.
     */
    TextView scheduledDateView, typeView;
    /**
     * The working lists are what the panels show and what onSaveInstanceState stores. The saved
     * lists hold the associations as read from the provider in onCreate and are used only to build
     * the rows on the first load of an edit.
     */
    ArrayList<TransactionAssociation> firstAssociations, secondAssociations, savedFirstAssociations, savedSecondAssociations;
    /**
     * One adapter per row, in row order, each over its own FilteredCursor that wraps the shared
     * cursor of accountsAdapter or envelopesAdapter.
     */
    ArrayList<SimpleCursorAdapter> firstAdapters, secondAdapters;
    /**
     * Shared adapters holding the loader cursors: accounts from loader 8, envelopes from loader 9.
     * Each is null when the fragment type does not use that kind, e.g. envelopesAdapter in a
     * transfer between accounts.
     */
    SimpleCursorAdapter accountsAdapter, envelopesAdapter;
    /**
     * fragmentType is 1 for incomes, 2 for payments and 3 for transfers, as the factories set it;
     * transferType 1 puts accounts on both sides and 2 puts envelopes on both. primaryCount is the
     * number of recurring incomes counted in onCreate, and a recurringType of 0 marks an edited
     * transaction as not recurring.
     */
    int fragmentType, transferType, primaryCount = 0, recurringPeriod = 0, recurringType = 0;
    /**
     * currency is the value the account and envelope queries match outside transfers;
     * primaryAccountId is the id of a recurring income flagged primary, found in onCreate.
     */
    String name, currency, primaryAccountId;
    /**
     * envelopeIdFilter is a quoted, comma-separated id list placed inside the envelope query's IN
     * clause. accountId and envelopeId, when set, are the rows selected in row 0 of a new
     * transaction.
     */
    private String envelopeIdFilter, envelopeId, accountId;
    /**
     * primary and primaryFlag both start from the primary argument; configureRecurring reads
     * primary to set the primary box when editing.
     */
    boolean primary = false, primaryFlag;
    /**
     * firstRun decides in handleLoadResult between building rows for the first time and rebuilding
     * them from the working lists; it is also restored from saved state.
     */
    private boolean firstRun = true, isInitialIncome, isRecurringIncome;
    /**
     * Built in onCreate with Locale.US symbols; amountFocusListener parses the amount field's text
     * with it.
     */
    DecimalFormat amountFormat;
    /**
     * Filled into the amount field only when editing.
     */
    double amount;
    /**
     * Null for a new transaction; most branches test it to choose between adding and editing.
     */
    String transactionId;
    /**
     * Stored as yyyy-MM-dd HH:mm:ss, or as the text null after the sixth type entry is chosen.
     */
    String scheduledDate;
    /**
     * When the amount field loses focus, its text is parsed with amountFormat and written back
     * through formatCurrency; e.g. 1,234.5 parses to 1234.5. Text that does not parse is left as
     * typed and the exception is only printed.
     */
    private View.OnFocusChangeListener amountFocusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                EditText editText = (EditText) view;
                try {
                    editText.setText(PieBudgetApplication.formatCurrency(
                            amountFormat.parse(editText.getText().toString()).doubleValue()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

    };
    /**
     * Keeps the type, period and date controls enabled exactly while the box is checked; the
     * primary box follows it only for incomes.
     */
    private CompoundButton.OnCheckedChangeListener scheduledCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            typeSpinner.setEnabled(isChecked);
            periodSpinner.setEnabled(isChecked);
            scheduledDateView.setEnabled(isChecked);
            if (fragmentType == 1)
                primaryCheckBox.setEnabled(isChecked);
        }
    };
    /**
     * Opens the picker on the stored UTC date, in the form yyyy-MM-dd HH:mm:ss. Today is used when the
     * date is missing, is "null" or cannot be parsed.
     */
    private View.OnClickListener startDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            dateFormat.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
            Calendar date = Calendar.getInstance();
            if (scheduledDate != null && !scheduledDate.equals("null")) {
                try {
                    date.setTime(dateFormat.parse(scheduledDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // create date picker dialog
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), dateSetListener,
                    date.get(Calendar.YEAR),
                    date.get(Calendar.MONTH),
                    date.get(Calendar.DAY_OF_MONTH));
            // show date picker dialog
            datePickerDialog.show();
        }
    };
    /**
     * The DatePicker month is zero-based, as Calendar.set expects. The time of day is left at the
     * current time, and the moment is stored in UTC.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, day);
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            dateFormat.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
            scheduledDate = dateFormat.format(calendar.getTime());
            // The view shows the long form of the date while the field keeps the storage string.
            scheduledDateView.setText(PieBudgetApplication.utcToLongDate(scheduledDate));
        }
    };

    /**
     * Maps the selected position into R.array.currency_values, so the spinner's entries must be in
     * the same order as that array.
     */
    private AdapterView.OnItemSelectedListener currencyListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            String[] currencyValues = getResources().getStringArray(R.array.currency_values);
            currency = currencyValues[position];

            if (amountEditText != null) {
                amountEditText.setHint(getString(R.string.text_currency, getString(R.string.hint_amount), currency));
            }

            // transfers do not filter by currency
            if (fragmentType != 3) {
                // Both queries include the currency outside transfers, so both loaders are
                // restarted. Their results come back through handleLoadResult, which rebuilds the
                // rows from the working lists once firstRun is false.
                getLoaderManager().restartLoader(8, null, EditTransactionFragment.this);
                getLoaderManager().restartLoader(9, null, EditTransactionFragment.this);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    /**
     * The sixth entry (position 5) sets the date to the text null and shows it; any other entry
     * shows the stored date, or today's when none is set.
     */
    private AdapterView.OnItemSelectedListener typeListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            typeView.setText(adapterView.getItemAtPosition(position).toString());
            if (position != 5) {
                // setScheduledDate only updates the view, so after position 5 the field stays null
                // and another entry shows today's date without storing it.
                setScheduledDate(scheduledDate);
            } else {
                scheduledDate = "null";
                scheduledDateView.setText(scheduledDate);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    /**
     * Writes the chosen period label into the same typeView the type spinner writes to.
     */
    private AdapterView.OnItemSelectedListener periodListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            typeView.setText(adapterView.getItemAtPosition(position).toString());
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    /**
     * Formats only the balance column with formatCurrency; returning false lets
     * SimpleCursorAdapter bind the currency and name columns as plain text.
     */
    private SimpleCursorAdapter.ViewBinder accountBinder = new SimpleCursorAdapter.ViewBinder() {

        @Override
        public boolean setViewValue(View view, Cursor cursor, int i) {
            if (view.getId() == R.id.spinner_row_account_textview_balance) {
                ((TextView) view).setText(PieBudgetApplication.formatCurrency(cursor.getDouble(i)));
                return true;
            }
            return false;
        }
    };

    /**
     * Same as accountBinder, for the balance view of envelope rows.
     */
    private SimpleCursorAdapter.ViewBinder envelopeBinder = new SimpleCursorAdapter.ViewBinder() {

        @Override
        public boolean setViewValue(View view, Cursor cursor, int i) {
            if (view.getId() == R.id.spinner_row_envelope_textview_balance) {
                ((TextView) view).setText(PieBudgetApplication.formatCurrency(cursor.getDouble(i)));
                return true;
            }
            return false;
        }
    };

    /**
     * Receives events from firstLayout and is built with this fragment.
     */
    private TransactionAssociationsListener firstAssociationsListener = new ParentPanelCallback(this);

    /**
     * Receives events from secondLayout and is built with this fragment.
     */
    private TransactionAssociationsListener secondAssociationsListener = new ChildPanelCallback(this);

    /**
     * Container of the recurring controls; configureRecurring hides it for transfers, for edits of
     * non-recurring transactions and for initial incomes.
     */
    private  RelativeLayout recurringLayout;

    /**
     * For editing a payment. The id becomes transactionId, so onCreate loads its associations and
     * the dialog opens in edit mode with the name and amount filled.
     */
    public static EditTransactionFragment newPaymentInstance(double amount, String currency, String id,
                                                             String name, int recurringPeriod, int recurringType, String scheduledDate) {
        EditTransactionFragment instance = new EditTransactionFragment();
        Bundle bundle = new Bundle();
        bundle.putDouble("amount", amount);
        bundle.putString("currency", currency);
        bundle.putInt("fragment_type", 2);
        bundle.putString("id", id);
        bundle.putString("name", name);
        bundle.putInt("recurring_period", recurringPeriod);
        bundle.putInt("recurring_type", recurringType);
        bundle.putString("scheduled_date", scheduledDate);
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * Same as newPaymentInstance with fragment type 1, plus the primary flag that
     * configureRecurring uses to set and lock the primary box.
     */
    public static EditTransactionFragment newIncomeInstance(double amount, String currency, String id,
                                                            boolean primary, String name, int recurringPeriod, int recurringType, String scheduledDate) {
        EditTransactionFragment instance = new EditTransactionFragment();
        Bundle bundle = new Bundle();
        bundle.putDouble("amount", amount);
        bundle.putString("currency", currency);
        bundle.putInt("fragment_type", 1);
        bundle.putString("id", id);
        bundle.putString("name", name);
        bundle.putBoolean("primary", primary);
        bundle.putInt("recurring_period", recurringPeriod);
        bundle.putInt("recurring_type", recurringType);
        bundle.putString("scheduled_date", scheduledDate);

        instance.setArguments(bundle);
        return instance;
    }

    /**
     * For editing a transfer; transferType picks accounts (1) or envelopes (2) for both sides.
     */
    public static EditTransactionFragment newTransferInstance(int transferType, double amount, String currency,
                                                              String id, String name, int recurringPeriod, int recurringType, String scheduledDate) {
        EditTransactionFragment instance = new EditTransactionFragment();
        Bundle bundle = new Bundle();
        bundle.putDouble("amount", amount);
        bundle.putString("currency", currency);
        bundle.putInt("fragment_type", 3);
        bundle.putInt("transfer_type", transferType);
        bundle.putString("id", id);
        bundle.putString("name", name);
        bundle.putInt("recurring_period", recurringPeriod);
        bundle.putInt("recurring_type", recurringType);
        bundle.putString("scheduled_date", scheduledDate);
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * New transfer with one side chosen. onCreate stores fromId as accountId when transferType is
     * 1 and as envelopeId otherwise, and handleLoadResult selects that row in the first panel.
     */
    public static EditTransactionFragment newTransferFromInstance(int transferType, String fromId) {
        EditTransactionFragment instance = new EditTransactionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("fragment_type", 3);
        bundle.putInt("transfer_type", transferType);
        bundle.putString("from_id", fromId);
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * New income with an account and an envelope chosen ahead; each id is looked up in its loaded
     * cursor and selected in row 0 of its panel when found. The account query also admits the
     * given accountId.
     */
    public static EditTransactionFragment newAccountEnvelopeIncomeInstance(String accountId, String envelopeId, String currency) {
        EditTransactionFragment instance = new EditTransactionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("account_id", accountId);
        bundle.putString("currency", currency);
        bundle.putString("envelope_id", envelopeId);
        bundle.putInt("fragment_type", 1);

        instance.setArguments(bundle);
        return instance;
    }

    /**
     * New payment whose recurring box starts checked and locked when isRecurringIncome is true.
     */
    public static EditTransactionFragment newRecurringPaymentInstance(boolean isRecurringIncome) {
        EditTransactionFragment instance = new EditTransactionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("fragment_type", 2);
        bundle.putBoolean("is_recurring_income", isRecurringIncome);
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * New income: isInitialIncome hides the recurring section, and otherwise isRecurringIncome
     * checks and locks the recurring box.
     */
    public static EditTransactionFragment newInitialIncomeInstance(boolean isInitialIncome, boolean isRecurringIncome) {
        EditTransactionFragment instance = new EditTransactionFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_initial_income", isInitialIncome);
        bundle.putBoolean("is_recurring_income", isRecurringIncome);
        bundle.putInt("fragment_type", 1);
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * Must run after onCreateDialog has found the views. When editing a recurring transaction the
     * box is checked and locked and the spinners get the stored values minus one, e.g.
     * recurringType 3 and recurringPeriod 2 give positions 2 and 1.
     */
    private void configureRecurring() {
        if (fragmentType==3){
            recurringLayout.setVisibility(View.GONE );
            return ;
        }
        if (transactionId != null) {
            if (recurringType != 0) {
                scheduledCheckBox.setChecked(true);
                scheduledCheckBox.setEnabled(false);
                typeSpinner.setEnabled(true);
                typeSpinner.setSelection(recurringType - 1);

                periodSpinner.setEnabled(true);
                periodSpinner.setSelection(recurringPeriod - 1);

                scheduledDateView.setEnabled(true);
                if (fragmentType == 1) {
                    // An income that is already primary cannot be unchecked here; a non-primary
                    // one can be made primary.
                    primaryCheckBox.setEnabled(!primary);
                    primaryCheckBox.setChecked(primary);
                } else {
                    primaryCheckBox.setVisibility(View.GONE);
                }
            } else {
                recurringLayout.setVisibility(View.GONE);
            }
        } else {
            if (isInitialIncome) {
                recurringLayout.setVisibility(View.GONE);
            } else {
                //enable checkbox for recurring if is a recurring income
                scheduledCheckBox.setChecked(isRecurringIncome);
                //if is recurring income the checkbox is disabled
                scheduledCheckBox.setEnabled(!isRecurringIncome);
                typeSpinner.setEnabled(isRecurringIncome);
                //set the recurring type at month
                typeSpinner.setSelection(2);

                periodSpinner.setEnabled(isRecurringIncome);
                //set the recurring period at 1
                periodSpinner.setSelection(0);
                scheduledDateView.setEnabled(isRecurringIncome);
                typeView.setText(getString(R.string.text_month));
                //if income set as primary when no other income exists
                if (fragmentType == 1) {
                    // Locked either way, so the value depends only on the primaryCount counted in
                    // onCreate.
                    primaryCheckBox.setEnabled(false);
                    if (primaryCount == 0) {
                        primaryCheckBox.setChecked(true);

                    } else {
                        primaryCheckBox.setChecked(false);
                    }
                } else {
                    primaryCheckBox.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Sets up the last row of firstLayout, so the layout must already hold that row. A null
     * association makes a new row that takes the first id left in the filtered cursor and is
     * appended to firstAssociations. A given association must already be in that list; when
     * editing, its stored id is selected and its amount filled.
     */
    final void addFirstAssociation(TransactionAssociation association) {
        int position = firstLayout.getChildrenCount() - 1;
        SimpleCursorAdapter adapter;
        // Transfers between envelopes use envelope rows on this side; every other case uses
        // account rows.
        if (fragmentType == 3 && transferType == 2) {
            adapter = createEnvelopeAdapter();
        } else {
            adapter = createAccountAdapter();
        }

        // Filter first list
        List<String> filters = new ArrayList<>();
        // Collects the ids held by other rows and skips the row's own association (matched by
        // association id) so its current choice stays listed. E.g. with rows on accounts A and B,
        // setting up B's row gives the filter list [A].
        for (TransactionAssociation tempAssociation : firstAssociations) {
            if (association != null) {
                if (!tempAssociation.getId().equals(association.getId())) {
                    if (fragmentType == 3 && transferType == 2) {
                        filters.add(tempAssociation.getEnvelopeId());
                    } else {
                        filters.add(tempAssociation.getAccountId());
                    }
                }
            } else {
                if (fragmentType == 3 && transferType == 2) {
                    filters.add(tempAssociation.getEnvelopeId());
                } else {
                    filters.add(tempAssociation.getAccountId());
                }
            }
        }
        // In a transfer both sides pick from the same kind, so ids chosen on the second side are
        // collected too.
        if (fragmentType == 3) {
            for (TransactionAssociation tempAssociation : secondAssociations) {
                if (association != null) {
                    if (!tempAssociation.getId().equals(association.getId())) {
                        if (transferType == 2) {
                            filters.add(tempAssociation.getEnvelopeId());
                        } else {
                            filters.add(tempAssociation.getAccountId());
                        }
                    }
                } else {
                    if (transferType == 2) {
                        filters.add(tempAssociation.getEnvelopeId());
                    } else {
                        filters.add(tempAssociation.getAccountId());
                    }
                }
            }
        }
        FilteredCursor cursor;
        if (fragmentType == 3 && transferType == 2) {
            // Wraps the shared loader cursor, so loader 8 (or 9 for envelopes) must have delivered
            // before a row is added.
            cursor = new FilteredCursor(envelopesAdapter.getCursor(), filters, "id");
        } else {
            cursor = new FilteredCursor(accountsAdapter.getCursor(), filters, "id");
        }

        // The adapter joins firstAdapters at the same index the row has in firstLayout.
        adapter.swapCursor(cursor);
        firstAdapters.add(adapter);
        // The cursor is left on its first row so a new association can take that row's id.
        cursor.moveToFirst();

        if (association == null) {
            association = new TransactionAssociation();
            if (fragmentType == 3 && transferType == 2) {
                association.setEnvelopeId(cursor.getString(cursor.getColumnIndex("id")));
            } else {
                association.setAccountId(cursor.getString(cursor.getColumnIndex("id")));
            }
            association.setAmount(0.0);
            association.setId(UUID.randomUUID().toString());
            if (fragmentType == 3) {
                association.setTransferFrom(true);
            }
            firstAssociations.add(association);
        }

        firstLayout.setSpinnerAdapter(position, adapter);
        // Only for an edit: the loop stops on the row whose id matches, or at getCount() when the
        // id is not in the filtered list.
        if (transactionId != null) {
            int selection;
            for (selection = 0; selection < cursor.getCount(); selection++) {
                cursor.moveToPosition(selection);
                boolean found;
                if (fragmentType == 3 && transferType == 2) {
                    found = cursor.getString(cursor.getColumnIndex("id")).equals(association.getEnvelopeId());
                } else {
                    found = cursor.getString(cursor.getColumnIndex("id")).equals(association.getAccountId());
                }
                if (found) {
                    break;
                }
            }
            firstLayout.setSpinnerSelection(position, selection);
            firstLayout.setAmount(position, association.getAmount());
        }

        // In a transfer the hint shows the currency of the row the cursor is on: the matched row
        // when editing, else the first row. Other types show the dialog's currency.
        if (fragmentType == 3) {
            if (transferType == 1) {
                firstLayout.setAmountHint(position, cursor.getString(cursor.getColumnIndex("currency")));
            } else {
                firstLayout.setAmountHint(position, cursor.getString(cursor.getColumnIndex("currency")));
            }
        } else {
            firstLayout.setAmountHint(position, currency);
        }

        // Refreshing afterwards makes the other rows drop the id this row now holds.
        refreshFirstFilters();
        if (fragmentType == 3) {
            refreshSecondFilters();
        }
    }

    /**
     * Updates only the text view: the parameter shadows the field, so scheduledDate keeps its
     * value. A null or null-text date shows the current time, formatted here with no time zone
     * set; any other string is parsed and then passed to utcToLongDate for display.
     */
    private void setScheduledDate(String scheduledDate) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        if (scheduledDate == null || scheduledDate.equals("null"))
            scheduledDate = dateFormat.format(calendar.getTime());
        else {
            try {
                calendar.setTime(dateFormat.parse(scheduledDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        scheduledDate = PieBudgetApplication.utcToLongDate(scheduledDate);
        scheduledDateView.setText(scheduledDate);
    }

    /**
     * Builds an adapter with no cursor, for the caller to swap one in. It maps balance, currency
     * and name to the row views, and accountBinder formats the balance. Flag 0 registers no
     * content observer.
     */
    private SimpleCursorAdapter createAccountAdapter() {
        String[] from = {"balance", "currency", "name"};
        int[] to = {R.id.spinner_row_account_textview_balance, R.id.spinner_row_account_textview_currency,
                R.id.spinner_row_account_textview_title};

        SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(), R.layout.layout_spinner_row_account,
                null, from, to, 0);
        adapter.setDropDownViewResource(R.layout.layout_spinner_dropdown_row_account);
        adapter.setViewBinder(accountBinder);
        return adapter;
    }

    /**
     * Same column mapping as createAccountAdapter, on the envelope row layouts with
     * envelopeBinder.
     */
    private SimpleCursorAdapter createEnvelopeAdapter() {
        String[] from = {"balance", "currency", "name"};
        int[] to = {R.id.spinner_row_envelope_textview_balance, R.id.spinner_row_envelope_textview_currency,
                R.id.spinner_row_envelope_textview_title};

        SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(), R.layout.layout_spinner_row_envelope,
                null, from, to, 0);
        adapter.setDropDownViewResource(R.layout.layout_spinner_dropdown_row_envelope);
        adapter.setViewBinder(envelopeBinder);
        return adapter;
    }

    /**
     * New payment with an account and an envelope chosen ahead, each selected in row 0 of its
     * panel when found in the loaded cursors.
     */
    public static EditTransactionFragment newAccountEnvelopePaymentInstance(String accountId, String envelopeId, String currency) {
        EditTransactionFragment instance = new EditTransactionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("account_id", accountId);
        bundle.putString("currency", currency);
        bundle.putString("envelope_id", envelopeId);
        bundle.putInt("fragment_type", 2);

        instance.setArguments(bundle);
        return instance;
    }

    /**
     * Mirror of addFirstAssociation for secondLayout, using envelope rows, or account rows in a
     * transfer between accounts. A new association takes the first id left, a zero amount, a
     * random UUID and, in a transfer, transfer-from false.
     */
    final void addSecondAssociation(TransactionAssociation association) {
        int position = secondLayout.getChildrenCount() - 1;
        SimpleCursorAdapter adapter;
        if (fragmentType == 3 && transferType == 1) {
            adapter = createAccountAdapter();
        } else {
            adapter = createEnvelopeAdapter();
        }

        // Filter second list
        List<String> filters = new ArrayList<>();
        // In a transfer the ids chosen on the first side are collected first, since both sides
        // share one kind.
        if (fragmentType == 3) {
            for (TransactionAssociation tempAssociation : firstAssociations) {
                if (association != null) {
                    if (!tempAssociation.getId().equals(association.getId())) {
                        if (transferType == 2) {
                            filters.add(tempAssociation.getEnvelopeId());
                        } else {
                            filters.add(tempAssociation.getAccountId());
                        }
                    }
                } else {
                    if (transferType == 2) {
                        filters.add(tempAssociation.getEnvelopeId());
                    } else {
                        filters.add(tempAssociation.getAccountId());
                    }
                }
            }
        }
        // Ids held by other second-side rows; the row's own association is skipped by its id so
        // its choice stays listed.
        for (TransactionAssociation tempAssociation : secondAssociations) {
            if (association != null) {
                if (!tempAssociation.getId().equals(association.getId())) {
                    if (fragmentType == 3 && transferType == 1) {
                        filters.add(tempAssociation.getAccountId());
                    } else {
                        filters.add(tempAssociation.getEnvelopeId());
                    }
                }
            } else {
                if (fragmentType == 3 && transferType == 1) {
                    filters.add(tempAssociation.getAccountId());
                } else {
                    filters.add(tempAssociation.getEnvelopeId());
                }
            }
        }
        FilteredCursor cursor;
        if (fragmentType == 3 && transferType == 1) {
            cursor = new FilteredCursor(accountsAdapter.getCursor(), filters, "id");
        } else {
            cursor = new FilteredCursor(envelopesAdapter.getCursor(), filters, "id");
        }

        // The adapter joins secondAdapters at the same index the row has in secondLayout.
        adapter.swapCursor(cursor);
        secondAdapters.add(adapter);
        cursor.moveToFirst();
        if (association == null) {
            association = new TransactionAssociation();
            if (fragmentType == 3 && transferType == 1) {
                association.setAccountId(cursor.getString(cursor.getColumnIndex("id")));
            } else {
                association.setEnvelopeId(cursor.getString(cursor.getColumnIndex("id")));
            }
            association.setAmount(0.0);
            association.setId(UUID.randomUUID().toString());
            if (fragmentType == 3) {
                association.setTransferFrom(false);
            }
            secondAssociations.add(association);
        }

        secondLayout.setSpinnerAdapter(position, adapter);
        // When editing, selection ends on the matching row, or at getCount() when the stored id is
        // not in the filtered list.
        if (transactionId != null) {
            int selection;
            for (selection = 0; selection < cursor.getCount(); selection++) {
                cursor.moveToPosition(selection);
                boolean found;
                if (fragmentType == 3 && transferType == 1) {
                    found = cursor.getString(cursor.getColumnIndex("id")).equals(association.getAccountId());
                } else {
                    found = cursor.getString(cursor.getColumnIndex("id")).equals(association.getEnvelopeId());
                }
                if (found) {
                    break;
                }
            }
            secondLayout.setSpinnerSelection(position, selection);
            secondLayout.setAmount(position, association.getAmount());
        }

        if (fragmentType == 3) {
            if (transferType == 1) {
                secondLayout.setAmountHint(position, cursor.getString(cursor.getColumnIndex("currency")));
            } else {
                secondLayout.setAmountHint(position, cursor.getString(cursor.getColumnIndex("currency")));
            }
        } else {
            secondLayout.setAmountHint(position, currency);
        }

        // The first side is refreshed only in transfers, where both sides share one kind of id.
        if (fragmentType == 3) {
            refreshFirstFilters();
        }
        refreshSecondFilters();
    }

    /**
     * Rebuilds the filter of every first-panel row, then puts each spinner back on its
     * association's id. Row i reads firstAssociations.get(i) and firstAdapters.get(i), so these
     * lists must match the layout's rows in count and order. For rows on A and B, row 0 is
     * filtered by [B] and row 1 by [A]; an id equal to the row's own choice is skipped.
     */
    final void refreshFirstFilters() {
        // Checking that first layout is filtered properly
        if (fragmentType == 3) {
            if (transferType == 1) {
                for (int i = 0; i < firstLayout.getChildrenCount(); i++) {
                    TransactionAssociation association = firstAssociations.get(i);
                    String selectedAccountId = association.getAccountId();
                    ArrayList<String> filters = new ArrayList<>();
                    for (TransactionAssociation tempAssociation : firstAssociations) {
                        if (!tempAssociation.getAccountId().equals(selectedAccountId)) {
                            filters.add(tempAssociation.getAccountId());
                        }
                    }
                    // In a transfer between accounts the second side's ids join the same filter.
                    for (TransactionAssociation tempAssociation : secondAssociations) {
                        if (!tempAssociation.getAccountId().equals(selectedAccountId)) {
                            filters.add(tempAssociation.getAccountId());
                        }
                    }
                    FilteredCursor cursor = (FilteredCursor) firstAdapters.get(i).getCursor();
                    cursor.filter(filters, "id");
                }
            } else {
                for (int i = 0; i < firstLayout.getChildrenCount(); i++) {
                    TransactionAssociation association = firstAssociations.get(i);
                    String selectedEnvelopeId = association.getEnvelopeId();
                    ArrayList<String> filters = new ArrayList<>();
                    for (TransactionAssociation tempAssociation : firstAssociations) {
                        if (!tempAssociation.getEnvelopeId().equals(selectedEnvelopeId)) {
                            filters.add(tempAssociation.getEnvelopeId());
                        }
                    }
                    for (TransactionAssociation tempAssociation : secondAssociations) {
                        if (!tempAssociation.getEnvelopeId().equals(selectedEnvelopeId)) {
                            filters.add(tempAssociation.getEnvelopeId());
                        }
                    }
                    FilteredCursor cursor = (FilteredCursor) firstAdapters.get(i).getCursor();
                    cursor.filter(filters, "id");
                }
            }
        } else {
            for (int i = 0; i < firstLayout.getChildrenCount(); i++) {
                TransactionAssociation association = firstAssociations.get(i);
                String selectedAccountId = association.getAccountId();
                ArrayList<String> filters = new ArrayList<>();
                for (TransactionAssociation tempAssociation : firstAssociations) {
                    if (!tempAssociation.getAccountId().equals(selectedAccountId)) {
                        filters.add(tempAssociation.getAccountId());
                    }
                }
                FilteredCursor cursor = (FilteredCursor) firstAdapters.get(i).getCursor();
                cursor.filter(filters, "id");
            }
        }
        for (int i = 0; i < firstLayout.getChildrenCount(); i++) {
            TransactionAssociation association = firstAssociations.get(i);
            String id;
            Cursor cursor;
            if (fragmentType == 3 && transferType == 2) {
                id = association.getEnvelopeId();
                cursor = firstAdapters.get(i).getCursor();
            } else {
                id = association.getAccountId();
                cursor = firstAdapters.get(i).getCursor();
            }

            // Positions in a re-filtered cursor can change, so the row's id is looked up again
            // from the first row, counting positions until it matches.
            cursor.moveToFirst();
            int selection = 0;
            do {
                String cursorId;

                if (fragmentType == 3 && transferType == 2) {
                    cursorId = cursor.getString(cursor.getColumnIndex("id"));
                } else {
                    cursorId = cursor.getString(cursor.getColumnIndex("id"));
                }
                if (cursorId.equals(id)) {
                    break;
                }
                selection++;
            }
            while (cursor.moveToNext());


            // setSpinnerSelection is called only for rows whose position changed.
            if (firstLayout.getSelectedPosition(i) != selection) {
                firstLayout.setSpinnerSelection(i, selection);
            }
        }
    }

    /**
     * Mirror of refreshFirstFilters for secondLayout. Outside transfers each filter takes only the
     * other envelope rows, as the first side holds accounts.
     */
    final void refreshSecondFilters() {
        // Checking that second layout is filtered properly
        if (fragmentType == 3) {
            if (transferType == 1) {
                for (int i = 0; i < secondLayout.getChildrenCount(); i++) {
                    TransactionAssociation association = secondAssociations.get(i);
                    String selectedAccountId = association.getAccountId();
                    ArrayList<String> filters = new ArrayList<>();
                    for (TransactionAssociation tempAssociation : secondAssociations) {
                        if (!tempAssociation.getAccountId().equals(selectedAccountId)) {
                            filters.add(tempAssociation.getAccountId());
                        }
                    }
                    for (TransactionAssociation tempAssociation : firstAssociations) {
                        if (!tempAssociation.getAccountId().equals(selectedAccountId)) {
                            filters.add(tempAssociation.getAccountId());
                        }
                    }
                    FilteredCursor cursor = (FilteredCursor) secondAdapters.get(i).getCursor();
                    cursor.filter(filters, "id");
                }
            } else {
                for (int i = 0; i < secondLayout.getChildrenCount(); i++) {
                    TransactionAssociation association = secondAssociations.get(i);
                    String selectedEnvelopeId = association.getEnvelopeId();
                    ArrayList<String> filters = new ArrayList<>();
                    for (TransactionAssociation tempAssociation : secondAssociations) {
                        if (!tempAssociation.getEnvelopeId().equals(selectedEnvelopeId)) {
                            filters.add(tempAssociation.getEnvelopeId());
                        }
                    }
                    for (TransactionAssociation tempAssociation : firstAssociations) {
                        if (!tempAssociation.getEnvelopeId().equals(selectedEnvelopeId)) {
                            filters.add(tempAssociation.getEnvelopeId());
                        }
                    }
                    FilteredCursor cursor = (FilteredCursor) secondAdapters.get(i).getCursor();
                    cursor.filter(filters, "id");
                }
            }
        } else {
            for (int i = 0; i < secondLayout.getChildrenCount(); i++) {
                TransactionAssociation association = secondAssociations.get(i);
                String selectedEnvelopeId = association.getEnvelopeId();
                ArrayList<String> filters = new ArrayList<>();
                for (TransactionAssociation tempAssociation : secondAssociations) {
                    if (!tempAssociation.getEnvelopeId().equals(selectedEnvelopeId)) {
                        filters.add(tempAssociation.getEnvelopeId());
                    }
                }

                FilteredCursor cursor = (FilteredCursor) secondAdapters.get(i).getCursor();
                cursor.filter(filters, "id");
            }
        }
        // Same search as in refreshFirstFilters: the id is located in the re-filtered cursor and
        // the spinner is moved only when its position differs.
        for (int i = 0; i < secondLayout.getChildrenCount(); i++) {
            TransactionAssociation association = secondAssociations.get(i);

            String id;
            Cursor cursor;
            if (fragmentType == 3 && transferType == 1) {
                id = association.getAccountId();
                cursor = secondAdapters.get(i).getCursor();
            } else {
                id = association.getEnvelopeId();
                cursor = secondAdapters.get(i).getCursor();
            }

            cursor.moveToFirst();
            int selection = 0;
            do {
                String cursorId;


                if (fragmentType == 3 && transferType == 1) {
                    cursorId = cursor.getString(cursor.getColumnIndex("id"));
                } else {
                    cursorId = cursor.getString(cursor.getColumnIndex("id"));
                }
                if (cursorId.equals(id)) {
                    break;
                }
                selection++;
            }
            while (cursor.moveToNext());

            if (secondLayout.getSelectedPosition(i) != selection) {
                secondLayout.setSpinnerSelection(i, selection);
            }

        }
    }

    /**
     * Does nothing until the dialog exists. Loader 8 fills accountsAdapter and loader 9 fills
     * envelopesAdapter; each updates the panel titles and the positive button, then builds rows in
     * one of three ways: from the working lists after a reload or restore, as one new row for a
     * new transaction, or from the saved lists on the first load of an edit.
     */
    public void handleLoadResult(Loader<Cursor> loader, Cursor cursor) {
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            Button button = dialog.getButton(Dialog.BUTTON_POSITIVE);
            assert button != null;
            switch (loader.getId()) {

                // No accounts disables saving. A transfer needs at least two accounts, so a single
                // account also disables it, and the break skips building rows.
                case 8: // Accounts
                    accountsAdapter.swapCursor(cursor);
                    if (cursor.getCount() == 0) {
                        firstLayout.setTitle(getString(R.string.text_no_accounts));
                        button.setEnabled(false);
                    } else {

                        if (fragmentType == 3) {
                            if (cursor.getCount() <= 1) {
                                firstLayout.setTitle(getString(R.string.text_few_accounts));
                                secondLayout.setTitle(getString(R.string.text_few_accounts));
                                button.setEnabled(false);
                                break;
                            } else {
                                firstLayout.setTitle(getString(R.string.text_hint_from));
                                secondLayout.setTitle(getString(R.string.text_hint_to));
                            }
                        } else {
                            firstLayout.setTitle(getString(R.string.text_hint_accounts));
                            // Outside transfers saving is enabled only once the envelope loader
                            // has also returned rows; getCount is 0 while that adapter has no
                            // cursor.
                            if (envelopesAdapter.getCount() != 0)
                                button.setEnabled(true);
                        }
                        // Rows are rebuilt from firstAssociations, so choices made in the form
                        // survive a currency change or recreation. firstAdapters is cleared along
                        // with the rows so the rebuilt ones line up from index 0.
                        if (!firstRun) {
                            firstLayout.clearRows();
                            firstAdapters.clear();
                            for (TransactionAssociation association : firstAssociations) {
                                firstLayout.addAssociation(association);
                            }

                            // In a transfer between accounts only this loader runs, so the second
                            // panel is rebuilt here as well.
                            if (fragmentType == 3) {
                                secondLayout.clearRows();
                                secondAdapters.clear();
                                for (TransactionAssociation association : secondAssociations) {
                                    secondLayout.addAssociation(association);
                                }
                            }
                        } else {
                            // New transaction: one empty row, then the chosen accountId, if any,
                            // is searched in the full cursor. E.g. with three rows and no match, i
                            // ends at 3, equal to getCount(), and no selection is made.
                            if (transactionId == null) {
                                firstLayout.addAssociation(null);
                                if (accountId != null) {
                                    cursor.moveToFirst();
                                    int i = 0;
                                    do {
                                        String tempId = cursor.getString(cursor.getColumnIndex("id"));
                                        if (tempId.equals(accountId)) {
                                            break;
                                        }
                                        i++;
                                    }
                                    while (cursor.moveToNext());
                                    if (i <= cursor.getCount() - 1)
                                        firstLayout.setSpinnerSelection(0, i);
                                }
                            } else {
                                // First load of an edit: rows come from the associations as read
                                // in onCreate.
                                firstLayout.clearRows();
                                firstAdapters.clear();
                                for (TransactionAssociation association : savedFirstAssociations) {
                                    firstLayout.addAssociation(association);
                                }

                                if (fragmentType == 3) {
                                    secondLayout.clearRows();
                                    secondAdapters.clear();
                                    for (TransactionAssociation association : savedSecondAssociations) {
                                        secondLayout.addAssociation(association);
                                    }
                                }
                            }
                        }
                    }
                    break;

                case 9:
                    envelopesAdapter.swapCursor(cursor);
                    // Mirror of the accounts case for envelopes. In a transfer between envelopes
                    // the new row and its selection go to the first panel, since that side then
                    // holds envelopes too.
                    if (cursor.getCount() == 0) {
                        secondLayout.setTitle(getString(R.string.text_no_envelopes));
                        button.setEnabled(false);
                    } else {
                        if (fragmentType == 3) {
                            if (cursor.getCount() <= 1) {
                                firstLayout.setTitle(getString(R.string.text_few_envelopes));
                                secondLayout.setTitle(getString(R.string.text_few_envelopes));
                                button.setEnabled(false);
                                break;
                            } else {
                                firstLayout.setTitle(getString(R.string.text_hint_from));
                                secondLayout.setTitle(getString(R.string.text_hint_to));
                            }
                        } else {
                            secondLayout.setTitle(getString(R.string.text_hint_envelopes));
                            if (accountsAdapter.getCount() != 0)
                                button.setEnabled(true);
                        }
                        // If the view has been recreated from a saved state.
                        if (!firstRun) {
                            secondLayout.clearRows();
                            secondAdapters.clear();
                            for (TransactionAssociation association : secondAssociations) {
                                secondLayout.addAssociation(association);
                            }

                            if (fragmentType == 3) {
                                firstLayout.clearRows();
                                firstAdapters.clear();
                                for (TransactionAssociation association : firstAssociations) {
                                    firstLayout.addAssociation(association);
                                }
                            }
                        } else {
                            if (transactionId == null) {
                                if (fragmentType == 3) {
                                    firstLayout.addAssociation(null);
                                } else {
                                    secondLayout.addAssociation(null);
                                }
                                if (envelopeId != null) {
                                    cursor.moveToFirst();
                                    int i = 0;
                                    do {
                                        String tempId = cursor.getString(cursor.getColumnIndex("id"));
                                        if (tempId.equals(envelopeId)) {
                                            break;
                                        }
                                        i++;
                                    }
                                    while (cursor.moveToNext());
                                    if (i <= cursor.getCount() - 1) {
                                        if (fragmentType == 3) {
                                            firstLayout.setSpinnerSelection(0, i);
                                        } else {
                                            secondLayout.setSpinnerSelection(0, i);
                                        }
                                    }
                                }
                            } else {
                                // The second panel is cleared before the transfer check; in a
                                // transfer both panels are rebuilt from the saved lists, the first
                                // panel first.
                                secondLayout.clearRows();
                                secondAdapters.clear();
                                if (fragmentType == 3) {
                                    firstLayout.clearRows();
                                    firstAdapters.clear();
                                    for (TransactionAssociation association : savedFirstAssociations) {
                                        firstLayout.addAssociation(association);
                                    }
                                }

                                for (TransactionAssociation association : savedSecondAssociations) {
                                    secondLayout.addAssociation(association);
                                }
                            }
                        }
                    }
                    break;
            }
            // Once each side has its rows, or its loader found none, a later delivery (a loader
            // restarted by a currency change) rebuilds them from the current lists instead of
            // adding another empty row.
            if ((firstLayout.getChildrenCount() > 0 || isEmptyList(accountsAdapter))
                    && (secondLayout.getChildrenCount() > 0 || isEmptyList(envelopesAdapter))) {
                firstRun = false;
            }
        }
    }

    /**
     * True only once a cursor has been delivered and it has no rows. A null adapter, for a kind
     * this type does not use, or one still waiting on its loader gives false.
     */
    private static boolean isEmptyList(SimpleCursorAdapter adapter) {
        return adapter != null && adapter.getCursor() != null && adapter.getCount() == 0;
    }

    /**
     * Reads the arguments, creates only the shared adapters the type needs, restores the working
     * lists from saved state and, for an edit on a fresh start, reads the transaction's
     * associations. The loaders are started later, in onCreateDialog.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            accountId = getArguments().getString("account_id");
            amount = getArguments().getDouble("amount");
            currency = getArguments().getString("currency",
                    AppPreferences.getCurrency(getActivity()));
            envelopeId = getArguments().getString("envelope_id");
            fragmentType = getArguments().getInt("fragment_type");
            String fromId = getArguments().getString("from_id");
            isInitialIncome = getArguments().getBoolean("is_initial_income", false);
            isRecurringIncome = getArguments().getBoolean("is_recurring_income", false);
            name = getArguments().getString("name");
            primary = primaryFlag = getArguments().getBoolean("primary");
            recurringPeriod = getArguments().getInt("recurring_period", 0);
            recurringType = getArguments().getInt("recurring_type", 0);
            scheduledDate = getArguments().getString("scheduled_date", null);
            transferType = getArguments().getInt("transfer_type");
            transactionId = getArguments().getString("id");

            // fromId chooses the transfer's first-side row ahead: an account for transferType 1,
            // otherwise an envelope.
            if (fromId != null) {
                if (transferType == 1) {
                    accountId = fromId;
                } else {
                    envelopeId = fromId;
                }
            }
        }

        // Incomes, payments and transfers between accounts use accounts; incomes, payments and
        // transfers between envelopes use envelopes, so a transfer leaves the other kind's adapter
        // null.
        if (fragmentType == 1 || fragmentType == 2 ||
                (fragmentType == 3 && transferType == 1)) {
            accountsAdapter = createAccountAdapter();
        }
        if (fragmentType == 1 || fragmentType == 2 ||
                (fragmentType == 3 && transferType == 2)) {
            envelopesAdapter = createEnvelopeAdapter();

        }
        firstAdapters = new ArrayList<>();
        secondAdapters = new ArrayList<>();
        firstAssociations = new ArrayList<>();
        secondAssociations = new ArrayList<>();
        savedFirstAssociations = new ArrayList<>();
        savedSecondAssociations = new ArrayList<>();
        // These values come from onSaveInstanceState, which always stores first_run as false, so
        // the next load rebuilds the rows from the restored lists.
        if (savedInstanceState != null) {
            firstRun = savedInstanceState.getBoolean("first_run");
            scheduledDate = savedInstanceState.getString("scheduled_date");
            firstAssociations = savedInstanceState.getParcelableArrayList("first_list");
            secondAssociations = savedInstanceState.getParcelableArrayList("second_list");
        }
        // Amounts use Locale.US symbols, as the amount field's text does, with exactly 2 decimals
        // and at most 13 integer digits. For example, 1234.5 formats as 1,234.50.
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.US);
        amountFormat = new DecimalFormat("###,###.##", symbols);
        amountFormat.setMaximumIntegerDigits(13);
        amountFormat.setMaximumFractionDigits(2);
        amountFormat.setMinimumFractionDigits(2);
        // Counts the recurring incomes of the house when a house id is set, else of the user. A
        // count of 0 makes a new income primary in configureRecurring; primaryAccountId ends as
        // the id of the last row flagged primary.
        if (fragmentType == 1) {
            String[] columns = {"Transactions.id", "Transactions.is_primary"};
            Uri uri;
            if (AppPreferences.getHouseId(getActivity()) != null) {
                uri = PieBudgetContentProvider.houseRecurringIncomesUri;
            } else {
                uri = PieBudgetContentProvider.userRecurringIncomesUri;
            }
            Cursor cursor = getActivity().getContentResolver().query(uri, columns, null, null, null);
            assert cursor != null;
            while (cursor.moveToNext()) {
                if (cursor.getInt(cursor.getColumnIndex("is_primary")) == 1) {
                    primaryAccountId = cursor.getString(cursor.getColumnIndex("id"));
                }
                primaryCount++;
            }
            cursor.close();
        }

        // Skipped after recreation, as the lists then come from the bundle. The do-while reads the
        // first row before checking, so the transaction is expected to have at least one
        // association.
        if (transactionId != null && savedInstanceState == null) {
            String[] columns = {"Transaction_associations.account_id",
                    "Transaction_associations.amount",
                    "Transaction_associations.envelope_id",
                    "Transaction_associations.id",
                    "Transaction_associations.is_transfer_from"};
            // The associations are read from transactionAssociationsTransactionUri followed by a
            // slash and the transaction id.
            Uri uri = Uri.parse(PieBudgetContentProvider.transactionAssociationsTransactionUri + "/" + transactionId);
            Cursor cursor = getActivity().getContentResolver().query(uri, columns, null, null, null);
            cursor.moveToFirst();
            do {
                TransactionAssociation association = new TransactionAssociation();

                association.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
                association.setAmount(cursor.getDouble(cursor.getColumnIndex("amount")));
                association.setEnvelopeId(cursor.getString(cursor.getColumnIndex("envelope_id")));
                association.setId(cursor.getString(cursor.getColumnIndex("id")));
                association.setTransferFrom(cursor.getInt(cursor.getColumnIndex("is_transfer_from")) == 1);
                // Incomes and payments sort rows by which id is set, the account first; a row with
                // neither is dropped. Transfers sort by the transfer-from flag.
                if (fragmentType == 1 || fragmentType == 2) {
                    if (association.getAccountId() != null) {
                        savedFirstAssociations.add(association);
                    } else if (association.getEnvelopeId() != null) {
                        savedSecondAssociations.add(association);
                    }
                } else if (fragmentType == 3) {
                    if (association.isTransferFrom())
                        savedFirstAssociations.add(association);
                    else
                        savedSecondAssociations.add(association);
                }
            } while (cursor.moveToNext());
            cursor.close();
            // Starts empty and is filled below only for incomes and payments.
            envelopeIdFilter = "";
            // The working lists get new objects with the same values, so changes made in the form
            // leave the saved associations as loaded.
            for (TransactionAssociation tempAssociation : savedFirstAssociations) {
                TransactionAssociation association = new TransactionAssociation();
                association.setAccountId(tempAssociation.getAccountId());
                association.setAmount(tempAssociation.getAmount());
                association.setEnvelopeId(tempAssociation.getEnvelopeId());
                association.setId(tempAssociation.getId());
                association.setTransferFrom(tempAssociation.isTransferFrom());
                firstAssociations.add(association);
            }
            for (TransactionAssociation tempAssociation : savedSecondAssociations) {
                TransactionAssociation association = new TransactionAssociation();
                association.setAccountId(tempAssociation.getAccountId());
                association.setAmount(tempAssociation.getAmount());
                association.setEnvelopeId(tempAssociation.getEnvelopeId());
                association.setId(tempAssociation.getId());
                association.setTransferFrom(tempAssociation.isTransferFrom());
                secondAssociations.add(association);
                // Outside transfers the envelope ids already on the transaction are joined for the
                // envelope query's IN clause, e.g. two envelopes a and b give 'a' , 'b', so those
                // envelopes load even when the other conditions leave them out.
                if (fragmentType != 3) {
                    if (envelopeIdFilter.isEmpty()) {
                        envelopeIdFilter += "'" + tempAssociation.getEnvelopeId() + "'";
                    } else {
                        envelopeIdFilter += " , '" + tempAssociation.getEnvelopeId() + "'";
                    }
                }
            }
        }
    }

    /**
     * Builds the form, starts the loaders and returns an AlertDialog whose positive button has no
     * listener yet; onStart attaches one.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = "";

        // The title follows fragmentType and whether transactionId is set.
        if (fragmentType == 1) {
            if (transactionId == null) {
                title = getString(R.string.title_dialog_add_income);
            } else
                title = getString(R.string.title_dialog_edit_income);

        } else if (fragmentType == 2) {
            if (transactionId == null) {
                title = getString(R.string.title_dialog_add_payment);
            } else
                title = getString(R.string.title_dialog_edit_payment);

        } else if (fragmentType == 3) {
            if (transactionId == null) {
                title = getString(R.string.title_dialog_add_transfer);
            } else
                title = getString(R.string.title_dialog_edit_transfer);


        }
        assert getActivity() != null;

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.fragment_edit_transaction, null);
        assert v != null;

        ((TextView) v.findViewById(R.id.fragment_edit_transaction_textview_title)).setText(title);
        primaryCheckBox = (CheckBox) v.findViewById(R.id.fragment_edit_transaction_checkbox_primary);
        scheduledCheckBox = (CheckBox) v.findViewById(R.id.fragment_edit_transaction_checkbox_scheduled_on);
        scheduledCheckBox.setOnCheckedChangeListener(scheduledCheckedListener);
        amountEditText = (FormEditText) v.findViewById(R.id.fragment_edit_transaction_edittext_amount);
        amountEditText.setOnFocusChangeListener(amountFocusListener);

        amountEditText.addTextChangedListener(new AmountTextWatcher());
        nameEditText = (FormEditText) v.findViewById(R.id.fragment_edit_transaction_edittext_name);
        firstLayout = (TransactionAssociationsLayout) v.findViewById(R.id.fragment_edit_transaction_layout_first);
        firstLayout.setOnTransactionAssociationsListener(firstAssociationsListener);
        secondLayout = (TransactionAssociationsLayout) v.findViewById(R.id.fragment_edit_transaction_layout_second);
        secondLayout.setOnTransactionAssociationsListener(secondAssociationsListener);
        recurringLayout = (RelativeLayout) v.findViewById(R.id.fragment_edit_transaction_layout_recurring);
        currencySpinner = (Spinner) v.findViewById(R.id.fragment_edit_transaction_spinner_currency);
        currencySpinner.setOnItemSelectedListener(currencyListener);
        periodSpinner = (Spinner) v.findViewById(R.id.fragment_edit_transaction_spinner_period);
        periodSpinner.setOnItemSelectedListener(periodListener);
        typeSpinner = (Spinner) v.findViewById(R.id.fragment_edit_transaction_spinner_type);
        typeSpinner.setOnItemSelectedListener(typeListener);
        scheduledDateView = (TextView) v.findViewById(R.id.fragment_edit_transaction_textview_scheduled_date);
        scheduledDateView.setOnClickListener(startDateClickListener);
        typeView = (TextView) v.findViewById(R.id.fragment_edit_transaction_textview_type);
        // setScheduledDate and configureRecurring read the views found above, so they run only
        // after every lookup.
        setScheduledDate(scheduledDate);
        configureRecurring();

        if (transactionId != null) {
            nameEditText.setText(name);
            amountEditText.setText(PieBudgetApplication.formatCurrency(amount));
        }

        // A loader that already exists, as after the dialog is rebuilt, is restarted so its query
        // runs again; otherwise it is created. Results reach handleLoadResult through
        // onLoadFinished.
        if (fragmentType == 1 || fragmentType == 2 ||
                (fragmentType == 3 && transferType == 1)) {
            if ((Loader) getLoaderManager().getLoader(8) != null) {
                getLoaderManager().restartLoader(8, null, this);
            } else {
                getLoaderManager().initLoader(8, null, this);
            }
        }

        if (fragmentType == 1 || fragmentType == 2 ||
                (fragmentType == 3 && transferType == 2)) {
            if ((Loader) getLoaderManager().getLoader(9) != null) {
                getLoaderManager().restartLoader(9, null, this);
            } else {
                getLoaderManager().initLoader(9, null, this);
            }
        }

        // The hint gets the currency in brackets; currencyListener later replaces it with the
        // text_currency format when the spinner reports a selection.
        amountEditText.setHint(amountEditText.getHint() + " (" + currency + ")");
        String[] currencyValues = getResources().getStringArray(R.array.currency_values);
        // i becomes the index of currency in currency_values. Once the spinner reports the
        // selection, currencyListener runs, which for incomes and payments restarts both loaders.
        int i = 0;
        for (; i < currencyValues.length; i++) {
            if (currencyValues[i].equals(currency)) {
                break;
            }
        }
        currencySpinner.setSelection(i);

        // A null positive listener still lets AlertDialog close the dialog on a click, until
        // onStart replaces the button's click listener.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(v)
                .setPositiveButton(R.string.text_submit, null)
                .setNegativeButton(R.string.text_cancel, null)
                .create();
        AnalyticsTracker.trackScreen("Edit Transaction Screen");
        // Touches outside the dialog do not close it, and the soft keyboard starts hidden.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialog;
    }

    /**
     * Loader 8 queries accounts by name: transfers take the user's own accounts, those with
     * privacy 2 and the chosen accountId, while other types also require the current currency.
     * Loader 9 does the same for envelopes: the user's own, house ones and the ids in
     * envelopeIdFilter.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        CursorLoader loader = null;
        switch (id) {
            case 8:
                String[] projection1 = {
                        "Accounts.balance",
                        "Accounts.currency",
                        "Accounts.id",
                        "Accounts._id",
                        "Accounts.name",
                        "Accounts.user_id"};
                String userId = AppPreferences.getUserId(getActivity());
                String where = fragmentType == 3 ?
                        "user_id = '" + userId + "' OR privacy = 2 OR Accounts.id = '" + accountId + "'" :
                        "Accounts.currency = '" + currency + "' AND(user_id = '" + userId
                                + "' OR privacy = 2 OR Accounts.id = '" + accountId + "')";
                loader = new CursorLoader(getActivity(), PieBudgetContentProvider.accountsUri, projection1, where, null,
                        "name ASC");

                break;

            case 9:
                String[] projection2 = {
                        "Envelopes.balance",
                        "Envelopes.currency",
                        "Envelopes.id",
                        "Envelopes._id",
                        "Envelopes.name",
                        "Envelopes.parent_type"};
                // SQL binds AND before OR, so the transfer clause reads (parent_type user AND
                // parent_id the user) OR house OR the listed ids.
                userId = AppPreferences.getUserId(getActivity());
                where = fragmentType == 3 ?
                        "parent_type = 'user' AND parent_id = '" + userId + "' OR parent_type = 'house' OR id IN ("
                                + envelopeIdFilter + ")" :
                        "Envelopes.currency = '" + currency + "' AND(parent_type = 'user' AND parent_id = '" + userId
                                + "' OR parent_type = 'house' OR id IN (" + envelopeIdFilter + "))";
                loader = new CursorLoader(getActivity(), PieBudgetContentProvider.envelopesUri, projection2, where, null,
                        "name ASC");
                break;
        }
        // Any other id returns null.
        return loader;
    }

    /**
     * Destroying a loader that delivered data resets it, and onLoaderReset then swaps null into
     * the matching shared adapter.
     */
    @Override
    public void onDestroy() {
        getLoaderManager().destroyLoader(8);
        getLoaderManager().destroyLoader(9);
        super.onDestroy();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Both loaders produce Cursors, so the raw types are cast before handing over.
        handleLoadResult((Loader<Cursor>) loader, (Cursor) data);
    }

    /**
     * Only loaders that were started reach here, and each is started only when its adapter was
     * created in onCreate.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        switch (loader.getId()) {
            case 8:
                accountsAdapter.swapCursor(null);
                break;
            case 9:
                envelopesAdapter.swapCursor(null);
                break;
        }
    }

    /**
     * first_run is always stored as false, so a restored dialog rebuilds its rows from first_list
     * and second_list rather than reading the provider again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("first_run", false);
        outState.putString("scheduled_date", scheduledDate);
        outState.putParcelableArrayList("first_list", firstAssociations);
        outState.putParcelableArrayList("second_list", secondAssociations);
        super.onSaveInstanceState(outState);
    }

    /**
     * The button exists once super.onStart has shown the dialog. Replacing its click listener
     * drops AlertDialog's own handler, so a click no longer closes the dialog by itself and
     * SaveClickListener, built with this fragment, handles it instead.
     */
    @Override
    public void onStart() {
        super.onStart();

        Button saveButton = ((AlertDialog) getDialog()).getButton(Dialog.BUTTON_POSITIVE);
        assert saveButton != null;
        saveButton.setOnClickListener(new SaveClickListener(this));
    }
}
