/*
 * Shows one transaction with its owner, its schedule and the accounts or envelopes it touches, and
 * decides whether edit and delete are offered. Loading happens in two stages on the activity's
 * loader manager: loader 3 fetches the transaction row, and its result starts loader 4 for the
 * association rows, whose result fills the association list and then the header views. The id and
 * type fields drive both queries and the edit dialogs; they come from the arguments, from saved
 * state or from reloadTransaction. The loading and editable flags control the menu, which is
 * rebuilt whenever the screen switches between empty and content.
 */
package com.ixtazo.piebudget.view.accounts;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.ixtazo.piebudget.PieBudgetApplication;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.contentprovider.PieBudgetContentProvider;
import com.ixtazo.piebudget.helper.AnalyticsTracker;
import com.ixtazo.piebudget.helper.AppPreferences;
import com.ixtazo.piebudget.view.widget.CircleTransformation;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class TransactionDetailFragment extends Fragment implements LoaderManager.LoaderCallbacks {
    private DecimalFormat amountFormat;

    /**
     * Registered while resumed; a change under the transactions URI restarts loader 3.
     */
    private ContentObserver observer;
    private double amount;
    private ImageView pictureView = null;
    private TextView amountView = null;
    private TextView createdAtView = null;
    private TextView currencyView = null;
    private TextView emptyView = null;
    private TextView firstNameView = null;
    private TextView lastNameView = null;
    private TextView scheduledDateView = null;
    private TextView titleView = null;
    private LinearLayout rootLayout = null;
    private ScrollView scrollView = null;
    /**
     * True until content is shown; keeps edit and delete hidden while data is missing or still
     * loading.
     */
    private boolean loading = true;
    /**
     * Reset to true whenever a loader is created and only cleared by association rows that belong
     * to someone else.
     */
    private boolean editable = true;
    private String createdAt;
    private String currency;
    private String firstName;
    private String lastName;
    private String imageUrl;
    private String id;
    private String scheduledDate;
    private String title;
    private String type;
    private boolean primary;
    private int recurringType;
    private int recurringPeriod;
    /**
     * Set from the transfer's source row: 1 when it is an account, 2 otherwise; passed to the
     * transfer edit dialog.
     */
    private int transferState;

    /**
     * Stores id and type as arguments, which onCreateView reads when there is no saved state.
     */
    public static TransactionDetailFragment newInstance(String localId, String type) {
        TransactionDetailFragment fragment = new TransactionDetailFragment();

        Bundle args = new Bundle();
        args.putString("id", localId);
        args.putString("type", type);
        fragment.setArguments(args);

        return fragment;
    }

    public TransactionDetailFragment() {
        // A Handler made here is bound to the looper of the constructing thread, so observer
        // callbacks run on that thread.
        Handler handler = new Handler();

        observer = new TransactionChangeObserver(this, handler);
    }

    /**
     * Copies the values cached by bindCursor into the header views, so onCreateView must already
     * have run.
     */
    private void updateViews() {
        amountView.setText(amountFormat.format(amount));
        createdAtView.setText(PieBudgetApplication.utcToDateTime(createdAt));
        currencyView.setText(currency);
        titleView.setText(title);

        // Owner name and picture appear only when PieBudgetApplication.hasSession is true;
        // otherwise they are hidden.
        if (PieBudgetApplication.hasSession(getActivity())) {
            firstNameView.setText(firstName);
            lastNameView.setText(lastName);

            // Loads the small owner image cropped to a circle, with a placeholder shown until it
            // arrives.
            Glide.with(this)
                    .load(imageUrl)
                    .transform(new BitmapTransformation[]{new CircleTransformation(getActivity())})
                    .placeholder(R.drawable.ic_person_small)
                    .crossFade()
                    .into(pictureView);
        } else {
            firstNameView.setVisibility(View.GONE);
            lastNameView.setVisibility(View.GONE);

            pictureView.setVisibility(View.GONE);
        }

        // A null scheduled date hides the line; otherwise it reads as the recurring hint followed
        // by the long date.
        if (scheduledDate == null) {
            scheduledDateView.setVisibility(View.GONE);
        } else {
            scheduledDateView.setVisibility(View.VISIBLE);
            scheduledDateView.setText(getString(R.string.text_hint_recurring_on) + " " + PieBudgetApplication.utcToLongDate(scheduledDate));
        }

        showContent();
    }

    /**
     * Marks the fragment as loading so the rebuilt menu hides edit and delete, then swaps the
     * content for the empty text. The null checks allow a call before onCreateView has assigned
     * the views.
     */
    public void showEmpty() {
        loading = true;

        getActivity().supportInvalidateOptionsMenu();

        if (scrollView != null)
            scrollView.setVisibility(View.INVISIBLE);

        if (emptyView != null)
            emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Handles results from both loaders, told apart by loader id; an empty cursor from either one
     * shows the empty state.
     */
    public void bindCursor(Loader<Cursor> loader, Cursor data) {
        // moveToFirst both tests for rows and positions the cursor for the reads below.
        if (!data.moveToFirst()) {
            showEmpty();
        } else {
            int id = loader.getId();

            switch(id) {
                case 3:
                    amount = data.getDouble(data.getColumnIndex("amount"));
                    createdAt = data.getString(data.getColumnIndex("created_at"));
                    currency = data.getString(data.getColumnIndex("currency"));
                    firstName = data.getString(data.getColumnIndex("first_name"));
                    imageUrl = data.getString(data.getColumnIndex("image_url_small"));
                    lastName = data.getString(data.getColumnIndex("last_name"));
                    // is_primary is stored as an integer; only 1 counts as primary.
                    primary = data.getInt(data.getColumnIndex("is_primary")) == 1;
                    title = data.getString(data.getColumnIndex("name"));
                    recurringPeriod = data.getInt(data.getColumnIndex("recurring_period"));
                    recurringType = data.getInt(data.getColumnIndex("recurring_type"));
                    scheduledDate = data.getString(data.getColumnIndex("scheduled_date"));

                    // Clears association rows from a previous load before loader 4 adds fresh
                    // ones.
                    rootLayout.removeAllViews();

                    Loader<Cursor> associationsLoader = getActivity().getSupportLoaderManager().getLoader(4);

                    // Restarting loader 4 when it exists forces a new query for the current id;
                    // initLoader alone would return the old result.
                    if (associationsLoader != null) {
                        getActivity().getSupportLoaderManager().restartLoader(4, null, this);
                    } else {
                        getActivity().getSupportLoaderManager().initLoader(4, null, this);
                    }

                    break;
                case 4:
                    // The cursor already sits on the first row after moveToFirst, so the do-while
                    // handles every association, the first included.
                    do {
                        String accountCurrency = data.getString(data.getColumnIndex("account_currency"));
                        String accountId = data.getString(data.getColumnIndex("account_id"));
                        String accountName = data.getString(data.getColumnIndex("account_name"));
                        int accountPrivacy = data.getInt(data.getColumnIndex("privacy"));
                        String accountUserId = data.getString(data.getColumnIndex("user_id"));
                        double amount = data.getDouble(data.getColumnIndex("amount"));
                        String envelopeCurrency = data.getString(data.getColumnIndex("envelope_currency"));
                        String envelopeId = data.getString(data.getColumnIndex("envelope_id"));
                        String envelopeName = data.getString(data.getColumnIndex("envelope_name"));
                        String envelopeParentId = data.getString(data.getColumnIndex("parent_id"));
                        String envelopeParentType = data.getString(data.getColumnIndex("parent_type"));
                        boolean transferFrom = data.getInt(data.getColumnIndex("is_transfer_from")) == 1;

                        // Only the source side of a transfer sets transferState: 1 when it has an
                        // account id, 2 when it does not.
                        if (type.equals("transfer") && transferFrom) {
                            if (accountId != null) {
                                transferState = 1;
                            } else {
                                transferState = 2;
                            }
                        }

                        if (accountId != null) { // Match account
                            // Incoming money (an income, or the target of a transfer) blocks
                            // editing only when another user's account has privacy 0; outgoing
                            // money blocks it unless privacy is 2. For example, a payment from
                            // another user's account with privacy 1 makes the transaction
                            // read-only, while an income into that account stays editable.
                            if (type.equals("income") || (type.equals("transfer") && !transferFrom)) {
                                if (!accountUserId.equals(AppPreferences.getUserId(getActivity())) && accountPrivacy == 0) {
                                    editable = false;
                                }
                            } else {
                                if (!accountUserId.equals(AppPreferences.getUserId(getActivity())) && accountPrivacy != 2) {
                                    editable = false;
                                }
                            }
                        } else if (envelopeId != null) {
                            // An envelope whose parent is a user other than the current one makes
                            // the transaction read-only; envelopes with any other parent type
                            // never do.
                            if (envelopeParentType.equals("user")
                                && !envelopeParentId.equals(AppPreferences.getUserId(getActivity()))) {
                                editable = false;
                            }
                        }

                        // One row is inflated for each association and appended to rootLayout.
                        RelativeLayout associationLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.layout_listview_row_transaction_association, null);
                        rootLayout.addView(associationLayout);

                        TextView typeTextView = (TextView) associationLayout.findViewById(R.id.listview_row_transaction_association_type);
                        TextView nameTextView = (TextView) associationLayout.findViewById(R.id.listview_row_transaction_association_name);
                        TextView amountTextView = (TextView) associationLayout.findViewById(R.id.listview_row_transaction_association_amount);
                        TextView currencyTextView = (TextView) associationLayout.findViewById(R.id.listview_row_transaction_association_currency);
                        // Shows this association's amount; the currency defaults to the
                        // transaction's and is replaced by the account's or envelope's only on the
                        // receiving side of a transfer.
                        amountTextView.setText(amountFormat.format(amount));
                        currencyTextView.setText(currency);

                        // Rows with neither an account name nor an envelope name keep whatever
                        // name and type text the layout holds.
                        if (accountName != null) {
                            nameTextView.setText(accountName);
                            typeTextView.setText(getString(R.string.text_hint_account));

                            // For transfers the generic label is overwritten with a from or to
                            // label.
                            if (type.equals("transfer")) {
                                if (transferFrom) {
                                    typeTextView.setText(getString(R.string.text_hint_from));
                                } else {
                                    typeTextView.setText(getString(R.string.text_hint_to));
                                    currencyTextView.setText(accountCurrency);
                                }
                            }
                        } else if (envelopeName != null) {
                            nameTextView.setText(envelopeName);
                            typeTextView.setText(getString(R.string.text_hint_envelope));

                            if (type.equals("transfer")) {
                                if (transferFrom) {
                                    typeTextView.setText(getString(R.string.text_hint_from));
                                } else {
                                    typeTextView.setText(getString(R.string.text_hint_to));
                                    currencyTextView.setText(envelopeCurrency);
                                }
                            }
                        }
                    } while (data.moveToNext());

                    // Header views are filled only after all associations, so the content appears
                    // once both loads have finished.
                    updateViews();

                    break;
            }

            data.close();
        }
    }

    /**
     * Clears loading and rebuilds the menu so edit and delete can appear; unlike showEmpty, it
     * needs the views to exist.
     */
    public void showContent() {
        loading = false;

        getActivity().supportInvalidateOptionsMenu();

        scrollView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.INVISIBLE);
    }

    /**
     * Points the fragment at another transaction. While the fragment is attached, restarting
     * loader 3 is enough because onCreateLoader reads the id field; otherwise the arguments are
     * replaced so onCreateView picks up the new id and type.
     */
    public void reloadTransaction(String localId, String type) {
        id = localId;
        this.type = type;

        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("type", this.type);

        if (isAdded()) {
            getActivity().getSupportLoaderManager().restartLoader(3, null, this);
        } else {
            setArguments(args);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        // Same format as the recurring list: two fixed decimals and at most 13 integer digits, so
        // 20 shows as "20.00".
        amountFormat = new DecimalFormat("###,###.##", symbols);
        amountFormat.setMaximumIntegerDigits(13);
        amountFormat.setMaximumFractionDigits(2);
        amountFormat.setMinimumFractionDigits(2);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;

        // Cleared here so every new load works out editability again from its own association
        // rows.
        editable = true;

        // Without an id no query is built and null is returned, leaving the empty state shown.
        if (this.id == null) {
            showEmpty();
        } else {
            // The query is chosen by loader id; any other id leaves the loader null.
            switch (id) {
                case 3:
                    String[] fields = new String[]{
                            "Transactions.amount",
                            "Transactions.created_at",
                            "Transactions.currency",
                            "Transactions.is_primary",
                            "Transactions.name",
                            "Transactions.recurring_period",
                            "Transactions.recurring_type",
                            "Transactions.scheduled_date",
                            "Users.first_name",
                            "Users.image_url_small",
                            "Users.last_name"};

                    // The transaction id is appended as the last path segment of the transactions
                    // URI.
                    Uri detailTransactionUri = Uri.parse(PieBudgetContentProvider.transactionsUri + "/" + this.id);

                    loader = new CursorLoader(getActivity(), detailTransactionUri, fields, null, null, null);

                    break;
                case 4:
                    // Aliases keep the account and envelope currency and name columns apart, and
                    // bindCursor reads them by these names.
                    fields = new String[]{
                            "Transaction_associations.account_id",
                            "Transaction_associations.amount",
                            "Transaction_associations.envelope_id",
                            "Transaction_associations.is_transfer_from",
                            "Accounts.currency AS account_currency",
                            "Accounts.name AS account_name",
                            "Accounts.privacy",
                            "Accounts.user_id",
                            "Envelopes.currency AS envelope_currency",
                            "Envelopes.name AS envelope_name",
                            "Envelopes.parent_id",
                            "Envelopes.parent_type"};

                    Uri associationsTransactionUri = Uri.parse(PieBudgetContentProvider.transactionAssociationsTransactionUri + "/" + this.id);

                    loader = new CursorLoader(getActivity(), associationsTransactionUri, fields, null, null, null);

                    break;
            }
        }

        return loader;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_transaction_detail, menu);

        MenuItem deleteItem = menu.findItem(R.id.fragment_transaction_detail_action_delete);
        MenuItem editItem = menu.findItem(R.id.fragment_transaction_detail_action_edit);

        assert deleteItem != null;
        assert editItem != null;

        // Edit and delete appear only when an id is set, the content has loaded and no association
        // made the transaction read-only.
        if (id != null && !loading && editable) {
            deleteItem.setVisible(true);
            editItem.setVisible(true);
        } else {
            deleteItem.setVisible(false);
            editItem.setVisible(false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_transaction_detail, container, false);
        assert view != null;

        pictureView = (ImageView) view.findViewById(R.id.fragment_transaction_detail_imageview_picture);
        amountView = (TextView) view.findViewById(R.id.fragment_transaction_detail_textview_amount);
        scrollView = (ScrollView) view.findViewById(R.id.fragment_transaction_detail_scrollview);
        createdAtView = (TextView) view.findViewById(R.id.fragment_transaction_detail_textview_created_at);
        currencyView = (TextView) view.findViewById(R.id.fragment_transaction_detail_textview_currency);
        emptyView = (TextView) view.findViewById(R.id.fragment_transaction_detail_textview_empty);
        firstNameView = (TextView) view.findViewById(R.id.fragment_transaction_detail_textview_first_name);
        lastNameView = (TextView) view.findViewById(R.id.fragment_transaction_detail_textview_last_name);
        scheduledDateView = (TextView) view.findViewById(R.id.fragment_transaction_detail_textview_scheduled_date);
        titleView = (TextView) view.findViewById(R.id.fragment_transaction_detail_textview_title);
        rootLayout = (LinearLayout) view.findViewById(R.id.fragment_transaction_detail_layout_root);

        // Saved state takes precedence over the arguments, so an id set by reloadTransaction
        // survives recreation.
        if(savedInstanceState == null) {
            this.id = getArguments().getString("id");
            this.type = getArguments().getString("type");
        } else {
            this.id = savedInstanceState.getString("id");
            this.type = savedInstanceState.getString("type");
        }

        // Loader 3 is restarted when it already exists, so a recreated view queries the current id
        // instead of reusing an old result.
        Loader<Cursor> loader = getActivity().getSupportLoaderManager().getLoader(3);

        if (loader != null) {
            getActivity().getSupportLoaderManager().restartLoader(3, null, this);
        } else {
            getActivity().getSupportLoaderManager().initLoader(3, null, this);
        }

        AnalyticsTracker.trackScreen("Transaction Detail Screen");

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // These loaders sit on the activity's loader manager, so they are destroyed explicitly
        // when the fragment is destroyed.
        getActivity().getSupportLoaderManager().destroyLoader(3);
        getActivity().getSupportLoaderManager().destroyLoader(4);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        bindCursor(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Do Nothing
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case R.id.fragment_transaction_detail_action_edit:
                EditTransactionFragment dialog;

                // A type other than income, payment or transfer opens no dialog, yet the tap still
                // counts as handled.
                switch (type) {
                    case "income":
                        // Income passes the primary flag; transfers pass transferState instead.
                        dialog = EditTransactionFragment.newIncomeInstance(amount, currency, id, primary, title, recurringPeriod, recurringType, scheduledDate);

                        // On tablets dialogs go through the parent fragment's manager, so this
                        // fragment must then be nested.
                        if (PieBudgetApplication.isTablet(getActivity())) {
                            dialog.show(getParentFragment().getFragmentManager(), "dialog");
                        } else {
                            dialog.show(getFragmentManager(), "dialog");
                        }

                        break;
                    case "payment":
                        dialog = EditTransactionFragment.newPaymentInstance(amount, currency, id, title, recurringPeriod, recurringType, scheduledDate);

                        if (PieBudgetApplication.isTablet(getActivity())) {
                            dialog.show(getParentFragment().getFragmentManager(), "dialog");
                        } else {
                            dialog.show(getFragmentManager(), "dialog");
                        }

                        break;
                    case "transfer":
                        dialog = EditTransactionFragment.newTransferInstance(transferState, amount, currency, id, title, recurringPeriod, recurringType, scheduledDate);

                        if (PieBudgetApplication.isTablet(getActivity())) {
                            dialog.show(getParentFragment().getFragmentManager(), "dialog");
                        } else {
                            dialog.show(getFragmentManager(), "dialog");
                        }

                        break;
                }

                handled = true;

                break;
            case R.id.fragment_transaction_detail_action_delete:
                DeleteTransactionDialog deleteDialog = DeleteTransactionDialog.newInstance(id);

                if (PieBudgetApplication.isTablet(getActivity())) {
                    deleteDialog.show(getParentFragment().getFragmentManager(), "dialog");
                } else {
                    deleteDialog.show(getFragmentManager(), "dialog");
                }

                handled = true;

                break;
            default:
                handled = super.onOptionsItemSelected(item);

                break;
        }

        return handled;
    }

    @Override
    public void onPause() {
        getActivity().getContentResolver().unregisterContentObserver(observer);

        super.onPause();
    }

    @Override
    public void onResume() {
        // Registered with descendants included, so a change to a single transaction's URI also
        // triggers a reload; onPause unregisters it so no reload runs while paused.
        getActivity().getContentResolver().registerContentObserver(PieBudgetContentProvider.transactionsUri, true, observer);

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving id and type lets onCreateView restore the transaction shown last, including one
        // set by reloadTransaction.
        outState.putString("id", id);
        outState.putString("type", type);
    }
}
