/*
 * Shows a list of transactions in one of eight modes, chosen by the integer fragmentType. Each
 * mode builds its own content-provider query in onCreateLoader and its own column-to-view binding
 * in setupAdapter. The static factories store the mode and its ids as arguments, and onCreate
 * reads them back (or reads saved state), builds the adapter and starts ad loading. onCreateView
 * picks the sticky or the plain list, onActivityCreated starts loader 7, and applyCursor swaps in
 * each result, restores the position and, on tablets, checks and opens a row. The show and search
 * methods switch mode in place by resetting fields, rebuilding the adapter and restarting the same
 * loader, while row clicks hand a row's id and type to a StringPairListener.
 */
package com.ixtazo.piebudget.view.accounts;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.ixtazo.piebudget.PieBudgetApplication;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.contentprovider.PieBudgetContentProvider;
import com.ixtazo.piebudget.helper.AnalyticsTracker;
import com.ixtazo.piebudget.helper.AppPreferences;
import com.ixtazo.piebudget.view.adapters.TransactionGroupAdapter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Acts as its own loader callback, scroll listener and item click listener for whichever list the
 * mode shows. The loader callbacks use raw types, so onLoadFinished receives an Object and casts
 * it to a Cursor.
 */
public class TransactionsListFragment extends Fragment implements LoaderManager.LoaderCallbacks,
    AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

  final static String TAG = TransactionsListFragment.class.getSimpleName();

  /**
   * The sticky list serves every mode except 4 and 6, which use the plain listView. Both are
   * inflated in onCreateView, and the one the mode does not use is hidden there.
   */
  StickyListHeadersListView stickyListView;
  private ListView listView;
  /**
   * adView holds the native ad currently added as a list header. While it is non-null, onItemClick
   * shifts clicked positions down by one.
   */
  private View emptyView, adView;
  FloatingActionsMenu fabMenu;

  /**
   * fragmentType selects the mode: 1 account, 2 envelope, 3 and 4 use the income uris, 5 and 6 the
   * payment uris, 7 search, 8 one user. houseType 1 adds the user picture column in modes 1, 2 and
   * 5. pendingPosition keeps the clicked row while an interstitial is shown in its place.
   */
  int fragmentType, houseType, pendingPosition;
  private int accountPrivacy;
  /**
   * transactionId, when set, names the row applyCursor selects after a load. It comes from the
   * arguments only and is not written by onSaveInstanceState.
   */
  private String accountId, transactionId, envelopeId, userId;
  String currency;
  private String searchQuery;
  private String title;
  /**
   * Built in onCreate with two fixed decimals and the default locale's symbols.
   */
  DecimalFormat amountFormat;
  private TransactionGroupAdapter adapter;
  private StringPairListener listener;
  private InterstitialAd interstitialAd;
  /**
   * Row index kept across reloads and saved state. On phones it follows the first visible row once
   * scrolling stops; on tablets it follows the checked row.
   */
  int currentPosition = 0;
  private int firstVisibleItem = 0;
  /**
   * Newest running balance, read from the first row of an account or envelope load and 0 in other
   * modes. Deleting an account or envelope is refused unless it is exactly 0.
   */
  private double remainingBalance = 0;

  /**
   * Each of these four listeners is built with this fragment and attached to one of the floating
   * action buttons in onCreateView.
   */
  private View.OnClickListener addAccountListener = new ClearAndRefreshClickListener(this);
  private View.OnClickListener addEnvelopeListener = new RefreshClickListener(this);
  private View.OnClickListener addIncomeListener = new ReloadClickListener(this);
  private View.OnClickListener addPaymentListener = new ResetClickListener(this);

  /**
   * Mode 3 carries no ids. Its loader queries userIncomesUri, newest first, into the sticky list.
   */
  public static TransactionsListFragment newAllTransactions() {
    TransactionsListFragment fragment = new TransactionsListFragment();

    Bundle args = new Bundle();
    args.putInt("fragment_type", 3);
    fragment.setArguments(args);

    return fragment;
  }

  /**
   * Mode 5: with houseType 1 the loader queries housePaymentsUri and adds the user picture;
   * otherwise it queries userPaymentsUri.
   */
  public static TransactionsListFragment newHouseTransactions(int houseType) {
    TransactionsListFragment fragment = new TransactionsListFragment();

    Bundle args = new Bundle();
    args.putInt("house_type", houseType);
    args.putInt("fragment_type", 5);
    fragment.setArguments(args);

    return fragment;
  }

  /**
   * Mode 1. transactionId may be null; when set, applyCursor selects that row and, on tablets,
   * posts a task to open it. privacy and userId decide which menu actions appear.
   */
  public static TransactionsListFragment newAccountTransactions(String accountId, int privacy,
      String currency, String title, String userId, int houseType, String transactionId) {

    TransactionsListFragment fragment = new TransactionsListFragment();

    Bundle args = new Bundle();
    args.putInt("fragment_type", 1);
    args.putInt("house_type", houseType);
    args.putInt("account_privacy", privacy);
    args.putString("account_id", accountId);
    args.putString("transaction_id", transactionId);
    args.putString("currency", currency);
    args.putString("title", title);
    args.putString("user_id", userId);
    fragment.setArguments(args);

    return fragment;
  }

  /**
   * Mode 8. The loader appends userId to userTransactionsUri as a path segment.
   */
  public static TransactionsListFragment newUserTransactions(String userId, String title) {

    TransactionsListFragment fragment = new TransactionsListFragment();

    Bundle args = new Bundle();
    args.putInt("fragment_type", 8);
    args.putString("user_id", userId);
    args.putString("title", title);
    fragment.setArguments(args);

    return fragment;
  }

  /**
   * Mode 7. accountId and envelopeId may each be null; when given, they narrow the search in
   * onCreateLoader. The query is logged to analytics as soon as the fragment is built.
   */
  public static TransactionsListFragment newSearchResults(String query, String accountId,
      String envelopeId) {

    TransactionsListFragment fragment = new TransactionsListFragment();

    AnalyticsTracker.trackEventWithLabel("Transactions List Screen", "Transactions",
        "Search Transactions", query);

    Bundle args = new Bundle();
    args.putInt("fragment_type", 7);
    args.putString("search_query", query);
    args.putString("account_id", accountId);
    args.putString("envelope_id", envelopeId);
    fragment.setArguments(args);

    return fragment;
  }

  /**
   * Mode 2. It mirrors the account factory, but the running balance and uri are keyed by
   * envelopeId.
   */
  public static TransactionsListFragment newEnvelopeTransactions(String envelopeId, String currency,
      String title, int houseType, String transactionId) {

    TransactionsListFragment fragment = new TransactionsListFragment();

    Bundle args = new Bundle();
    args.putInt("fragment_type", 2);
    args.putInt("house_type", houseType);
    args.putString("envelope_id", envelopeId);
    args.putString("transaction_id", transactionId);
    args.putString("currency", currency);
    args.putString("title", title);
    fragment.setArguments(args);

    return fragment;
  }

  /**
   * Inflates the app-install layout and puts it in place of any previous ad header. It fills each
   * asset view and registers it with the ad view, and calls setNativeAd only after all the views
   * are registered. The header is added as not selectable, but it still takes list position 0,
   * which is why onItemClick adjusts positions.
   */
  void addAppInstallAd(StickyListHeadersListView stickyListView,
      NativeAppInstallAd nativeAppInstallAd) {

    NativeAppInstallAdView adView = (NativeAppInstallAdView) ((LayoutInflater) stickyListView
        .getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
        R.layout.layout_ad_app_install, null);

    // Replace the previous ad header, if any
    if (this.adView != null) {
      stickyListView.removeHeaderView(this.adView);
    }

    stickyListView.addHeaderView(adView, null, false);

    this.adView = adView;

    TextView headlineView = (TextView) adView.findViewById(R.id.ad_app_install_textview_headline);
    headlineView.setText(nativeAppInstallAd.getHeadline());
    adView.setHeadlineView(headlineView);

    ImageView iconView = (ImageView) adView.findViewById(R.id.ad_app_install_imageview_app_icon);
    iconView.setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
    adView.setIconView(iconView);

    Button callToActionButton = (Button) adView.findViewById(R.id.ad_app_install_button_call_to_action);
    callToActionButton.setText(nativeAppInstallAd.getCallToAction());
    adView.setCallToActionView(callToActionButton);

    TextView storeView = (TextView) adView.findViewById(R.id.ad_app_install_textview_store);
    storeView.setText(nativeAppInstallAd.getStore());
    adView.setStoreView(storeView);

    TextView priceView = (TextView) adView.findViewById(R.id.ad_app_install_textview_price);
    priceView.setText(nativeAppInstallAd.getPrice());
    adView.setPriceView(priceView);

    adView.setNativeAd(nativeAppInstallAd);
  }

  /**
   * Same flow as addAppInstallAd for a content ad. It binds the logo, advertiser and body assets
   * in place of the icon, store and price.
   */
  void addContentAd(StickyListHeadersListView stickyListView, NativeContentAd nativeContentAd) {
    NativeContentAdView adView = (NativeContentAdView) ((LayoutInflater) stickyListView.getContext()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_ad_content, null);
    if (this.adView != null) {
      stickyListView.removeHeaderView(this.adView);
    }
    stickyListView.addHeaderView(adView, null, false);
    this.adView = adView;

    TextView headlineView = (TextView) adView.findViewById(R.id.ad_content_textview_headline);
    headlineView.setText(nativeContentAd.getHeadline());
    adView.setHeadlineView(headlineView);

    ImageView iconView = (ImageView) adView.findViewById(R.id.ad_content_imageview_logo);
    iconView.setImageDrawable(nativeContentAd.getLogo().getDrawable());
    adView.setLogoView(iconView);

    Button callToActionButton = (Button) adView.findViewById(R.id.ad_content_button_call_to_action);
    callToActionButton.setText(nativeContentAd.getCallToAction());
    adView.setCallToActionView(callToActionButton);

    TextView storeView = (TextView) adView.findViewById(R.id.ad_content_textview_advertiser);
    storeView.setText(nativeContentAd.getAdvertiser());
    adView.setAdvertiserView(storeView);

    TextView priceView = (TextView) adView.findViewById(R.id.ad_content_textview_body);
    priceView.setText(nativeContentAd.getBody());
    adView.setBodyView(priceView);

    adView.setNativeAd(nativeContentAd);
  }

  /**
   * Mode 4: the plain list sorted by name, with no native ad header, since ads attach only to the
   * sticky list.
   */
  public static TransactionsListFragment newSortedByNameTransactions() {
    TransactionsListFragment fragment = new TransactionsListFragment();

    Bundle args = new Bundle();
    args.putInt("fragment_type", 4);
    fragment.setArguments(args);

    return fragment;
  }

  /**
   * Mode 6: the plain list sorted by name, using the house or user recurring-payment uri according
   * to houseType.
   */
  public static TransactionsListFragment newHouseSortedByNameTransactions(int houseType) {
    TransactionsListFragment fragment = new TransactionsListFragment();

    Bundle args = new Bundle();
    args.putInt("house_type", houseType);
    args.putInt("fragment_type", 6);
    fragment.setArguments(args);

    return fragment;
  }

  /**
   * Reads the id and type columns at a cursor row and passes them to the listener. position must
   * already exclude the ad header. A cursor must be loaded and setListener must have been called
   * first.
   */
  final void openTransactionAt(int position) {
    Cursor cursor = adapter.getCursor();
    cursor.moveToPosition(position);

    String id = cursor.getString(cursor.getColumnIndex("id"));

    String type = cursor.getString(cursor.getColumnIndex("type"));

    listener.onPairSelected(id, type);
  }

  /**
   * columns[i] is bound to the view to[i], so both arrays must keep the same length and order.
   * "currency" appears twice so one value fills both the amount and the balance currency labels.
   * Every name here must also be projected by onCreateLoader for the same mode, or the adapter
   * cannot find the column.
   */
  private void setupAdapter() {

    String columns[];
    int[] to;
    if ((fragmentType == 1) || (fragmentType == 2)) {
      if (houseType == 1) {
        columns = new String[] { "amount", "currency", "currency", "name", "remaining_balance",
            "type", "image_url_small" };

        to = new int[] { R.id.listview_row_transaction_textview_amount,
            R.id.listview_row_transaction_textview_currency,
            R.id.listview_row_transaction_textview_currency_balance,
            R.id.listview_row_transaction_textview_title,
            R.id.listview_row_transaction_textview_balance,
            R.id.listview_row_transaction_imageview_type,
            R.id.listview_row_transaction_imageview_picture };
      } else {
        columns = new String[] { "amount", "currency", "currency", "name", "remaining_balance",
            "type" };

        to = new int[] { R.id.listview_row_transaction_textview_amount,
            R.id.listview_row_transaction_textview_currency,
            R.id.listview_row_transaction_textview_currency_balance,
            R.id.listview_row_transaction_textview_title,
            R.id.listview_row_transaction_textview_balance,
            R.id.listview_row_transaction_imageview_type };
      }
    } else if (((fragmentType == 5) && (houseType == 1)) || ((fragmentType ==
        7) && (PieBudgetApplication.hasSession
        (getActivity())))) {

      columns = new String[] { "amount", "currency", "name", "type", "image_url_small" };

      to = new int[] { R.id.listview_row_transaction_textview_amount,
          R.id.listview_row_transaction_textview_currency, R.id
          .listview_row_transaction_textview_title,
          R.id.listview_row_transaction_imageview_type,
          R.id.listview_row_transaction_imageview_picture };
    } else {
      columns = new String[] { "amount", "currency", "name", "type" };

      to = new int[] { R.id.listview_row_transaction_textview_amount,
          R.id.listview_row_transaction_textview_currency, R.id
          .listview_row_transaction_textview_title,
          R.id.listview_row_transaction_imageview_type };
    }

    adapter = null;

    adapter = new TransactionGroupAdapter(getActivity(),
        R.layout.layout_listview_row_transaction, null, columns, to, 0);

    // The binder receives this fragment, so it can reach the fragment's package-visible fields.
    adapter.setViewBinder(new TransactionViewBinder(this));

    // Attaches to the list the mode uses. The null checks matter because search may call this
    // before onCreateView has inflated the lists.
    if ((fragmentType == 4) || (fragmentType == 6)) {
      if (listView != null) {
        listView.setAdapter(adapter);
      }
    } else {
      if (stickyListView != null) {
        stickyListView.setAdapter(adapter);
      }
    }
  }

  /**
   * On tablets the dialog is shown through the activity's fragment manager; on phones through the
   * manager hosting this fragment.
   */
  final void showNewAccountDialog() {
    EditAccountDialogFragment dialog = EditAccountDialogFragment.newInstance();

    if (PieBudgetApplication.isTablet(getActivity())) {
      dialog.show(getActivity().getSupportFragmentManager(), "dialog");
    } else {
      dialog.show(getFragmentManager(), "dialog");
    }
  }

  final void showNewEnvelopeDialog() {
    EditEnvelopeDialogFragment dialog = EditEnvelopeDialogFragment.newInstance(houseType);

    if (PieBudgetApplication.isTablet(getActivity())) {
      dialog.show(getActivity().getSupportFragmentManager(), "dialog");
    } else {
      dialog.show(getFragmentManager(), "dialog");
    }
  }

  /**
   * In account and envelope modes the dialog is prefilled with the current accountId, envelopeId
   * and currency; in all other modes a generic income dialog opens.
   */
  final void showAddIncomeDialog() {
    EditTransactionFragment dialog;

    if ((fragmentType == 1) || (fragmentType == 2)) {
      dialog = EditTransactionFragment.newAccountEnvelopeIncomeInstance(accountId, envelopeId, currency);
    } else {
      dialog = EditTransactionFragment.newInitialIncomeInstance(false, false);
    }

    if (PieBudgetApplication.isTablet(getActivity())) {
      dialog.show(getActivity().getSupportFragmentManager(), "dialog");
    } else {
      dialog.show(getFragmentManager(), "dialog");
    }
  }

  /**
   * Same split as showAddIncomeDialog: account and envelope modes prefill their ids, and other
   * modes open the recurring-payment dialog.
   */
  final void showAddPaymentDialog() {
    EditTransactionFragment dialog;

    if ((fragmentType == 1) || (fragmentType == 2)) {
      dialog = EditTransactionFragment.newAccountEnvelopePaymentInstance(accountId, envelopeId, currency);
    } else {
      dialog = EditTransactionFragment.newRecurringPaymentInstance(false);
    }

    if (PieBudgetApplication.isTablet(getActivity())) {
      dialog.show(getActivity().getSupportFragmentManager(), "dialog");
    } else {
      dialog.show(getFragmentManager(), "dialog");
    }
  }

  /**
   * interstitialAd must exist. onCreate builds it only when no subscription is active and the
   * ads-free preference is off.
   */
  final void requestInterstitialAd(){
    AdRequest adRequest = new AdRequest.Builder().build();

    interstitialAd.loadAd(adRequest);
  }

  /**
   * Called for every finished load. It swaps the cursor into the adapter, then derives the
   * balance, the position to select and the tablet checked state from the new rows.
   */
  public void applyCursor(Loader<Cursor> loader, Cursor data) {
    adapter.swapCursor(data);

    // Drops a stale position: a saved position of 12 against a 5-row result becomes 0.
    if (currentPosition >= data.getCount()) {
      currentPosition = 0;
    }

    // The first row carries the latest running balance
    if (((fragmentType == 1) || (fragmentType == 2)) && (data.getCount() > 0)) {
      // The query orders by created_at DESC, so row 0 is the newest transaction and its running
      // balance is the current one.
      data.moveToFirst();
      remainingBalance = data.getDouble(data.getColumnIndex("remaining_balance"));
    } else {
      remainingBalance = 0;
    }

    // An empty list, or one without the transaction, keeps the position worked out above.
    if (transactionId != null && data.moveToFirst()) {
      // Walks rows until the id matches. With 3 rows and the match in the third, index ends at 2.
      // With no match, index reaches 3 when moveToNext fails, and 3 < 3 is false, so the position
      // stays unchanged.
      int index = 0;
      while (!data.getString(data.getColumnIndex("id")).equals(transactionId)) {
        index++;

        if (!data.moveToNext()) {
          break;
        }
      }
      if (index < data.getCount()) {
        currentPosition = index;
      }
    }

    // The empty view is attached only here, after onCreateView has hidden it, so "no transactions"
    // cannot appear before the first load.
    if ((fragmentType == 4) || (fragmentType == 6)) {
      listView.setSelection(currentPosition);

      listView.setEmptyView(emptyView);
    } else {
      stickyListView.setSelection(currentPosition);

      stickyListView.setEmptyView(emptyView);
    }

    // Tablet only, with at least one row. The all-transactions, payments and search modes
    // highlight their row, and so do account and envelope modes that target a transaction.
    if ((getActivity() != null) && (PieBudgetApplication.isTablet(getActivity())) && (data.getCount() > 0)) {
      if ((fragmentType == 3) || (fragmentType == 5) || (fragmentType == 7) ||
          (transactionId != null)) {
        stickyListView.setItemChecked(currentPosition, true);
      }

      if (((currentPosition == 0) && ((fragmentType == 3) || (fragmentType == 5) || (fragmentType
          == 7))) || (transactionId != null)) {

        // Posted to the main looper so the task runs after this load callback has returned, not
        // inside it.
        new Handler(Looper.getMainLooper()).post(new OpenCurrentTransactionRunnable(this));
      }
    }
  }

  /**
   * Must be set before any row is opened, because openTransactionAt calls the listener without
   * checking it.
   */
  public void setListener(StringPairListener listener) {
    this.listener = listener;
  }

  /**
   * Switches this instance into account mode and clears any targeted transaction, so the reload
   * starts at row 0.
   */
  public void showAccount(String accountId, int accountPrivacy, String currency, String title,
                          String userId) {
    transactionId = null;
    currentPosition = 0;
    fragmentType = 1;

    this.accountId = accountId;
    this.currency = currency;
    this.accountPrivacy = accountPrivacy;
    this.title = title;
    this.userId = userId;

    if (isAdded()) {
      // Every mode shares loader id 7. The fields must be set before the restart, because
      // onCreateLoader reads them to build the new query. If the fragment is not yet added, the
      // loader is created later in onActivityCreated from these values. The adapter is rebuilt
      // for the columns this mode binds, as in search.
      setupAdapter();
      getLoaderManager().restartLoader(7, null,
          this);
    }
  }

  /**
   * Switches to mode 8 for another user. The adapter is rebuilt to the default columns, and the
   * loader restarts only once the fragment is added.
   */
  public void showUser(String userId, String title) {
    currentPosition = 0;
    fragmentType = 8;

    this.userId = userId;
    this.title = title;

    if (isAdded()) {
      setupAdapter();
      getLoaderManager().restartLoader(7, null,
          this);
    }
  }

  /**
   * Switches to envelope mode. accountId is left as it was, and the adapter and loader are
   * refreshed as in showAccount.
   */
  public void showEnvelope(String envelopeId, String currency, String title) {
    currentPosition = 0;
    fragmentType = 2;

    this.currency = currency;
    this.envelopeId = envelopeId;
    this.title = title;

    if (isAdded()) {
      setupAdapter();
      getLoaderManager().restartLoader(7, null,
          this);
    }
  }

  /**
   * Only marks currentPosition as checked on the sticky list; it calls no scrolling method.
   */
  public void scrollToCurrent() {
    stickyListView.setItemChecked(currentPosition, true);
  }

  /**
   * setupAdapter runs even when the fragment is not yet added, because the picture column for mode
   * 7 depends on the session and must be chosen before the first load.
   */
  public void search(String searchQuery, String accountId, String envelopeId) {

    AnalyticsTracker.trackEventWithLabel("Transactions List Screen", "Transactions",
        "Search Transactions", searchQuery);

    currentPosition = 0;
    fragmentType = 7;
    this.searchQuery = searchQuery;
    this.accountId = accountId;
    this.envelopeId = envelopeId;

    setupAdapter();

    if (isAdded()) {
      getLoaderManager().restartLoader(7, null,
          this);
    }
  }

  /**
   * Clears the check mark on the list the current mode uses.
   */
  public void unselectCurrent() {
    if ((fragmentType == 4) || (fragmentType == 6)) {
      listView.setItemChecked(currentPosition, false);
    } else {
      stickyListView.setItemChecked(currentPosition, false);
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // If a loader with id 7 already exists in this LoaderManager, it is restarted so the query is
    // rebuilt from the current fields; otherwise it is created fresh.
    Loader<?> loader = getLoaderManager().getLoader(7);
    if (loader != null) {
      getLoaderManager().restartLoader(7, null, this);
    } else {
      getLoaderManager().initLoader(7, null, this);
    }

    // Wires the sticky list for most modes, or the plain list for modes 4 and 6, to the adapter
    // and to this fragment's click and scroll callbacks.
    if ((fragmentType != 4) && (fragmentType != 6)) {
      stickyListView.setAdapter(adapter);
      stickyListView.setOnItemClickListener(this);
      stickyListView.setOnScrollListener(this);

      // On tablets, single choice mode keeps one row highlighted, and the saved or initial
      // position is checked straight away.
      if (PieBudgetApplication.isTablet(getActivity())) {
        stickyListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        stickyListView.setItemChecked(currentPosition, true);
      }
    } else {
      listView.setAdapter(adapter);
      listView.setOnItemClickListener(this);
      listView.setOnScrollListener(this);

      if (PieBudgetApplication.isTablet(getActivity())) {
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        listView.setItemChecked(currentPosition, true);
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setHasOptionsMenu(true);

    // A fresh fragment reads its factory arguments. A recreated one reads onSaveInstanceState's
    // bundle, which adds current_position but has no transaction_id.
    if (savedInstanceState == null) {
      final Bundle args = getArguments();

      fragmentType = args.getInt("fragment_type");
      houseType = args.getInt("house_type");
      accountPrivacy = args.getInt("account_privacy");
      accountId = args.getString("account_id");
      transactionId = args.getString("transaction_id");
      envelopeId = args.getString("envelope_id");
      currency = args.getString("currency");
      searchQuery = args.getString("search_query");
      title = args.getString("title");
      userId = args.getString("user_id");
    } else {
      fragmentType = savedInstanceState.getInt("fragment_type");
      houseType = savedInstanceState.getInt("house_type");
      accountPrivacy = savedInstanceState.getInt("account_privacy");
      accountId = savedInstanceState.getString("account_id");
      envelopeId = savedInstanceState.getString("envelope_id");
      currency = savedInstanceState.getString("currency");
      searchQuery = savedInstanceState.getString("search_query");
      title = savedInstanceState.getString("title");
      userId = savedInstanceState.getString("user_id");

      currentPosition = savedInstanceState.getInt("current_position");
    }

    // Example: 1234.5 formats as "1,234.50" where the locale groups with commas. At most 13
    // integer digits are kept, and fractions are always shown to exactly two places.
    DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance();
    amountFormat = new DecimalFormat("###,###.##", decimalFormatSymbols);
    amountFormat.setMaximumIntegerDigits(13);
    amountFormat.setMaximumFractionDigits(2);
    amountFormat.setMinimumFractionDigits(2);

    setupAdapter();

    // Ads load only when no subscription is active and the ads-free preference is off; otherwise
    // interstitialAd stays null.
    if (!PieBudgetApplication.isSubscriptionActive(getActivity())
            && !(AppPreferences.isAdsFree(getActivity()))) {
      interstitialAd = new InterstitialAd(getActivity());
      interstitialAd.setAdUnitId(getString(R.string.ad_interstitial_unit_id));
      requestInterstitialAd();

      interstitialAd.setAdListener(new InterstitialAdListener(this));

      // The native ad is requested only for modes that use the sticky list, because the ad header
      // is added to stickyListView.
      if ((fragmentType != 4) && (fragmentType != 6)) {
        new AdLoader.Builder(getActivity(), getString(R.string
            .ad_native_unit_id)).forAppInstallAd(new NativeAppInstallAdLoadedListener(this))
            .forContentAd(new NativeContentAdLoadedListener(this))
            .withAdListener(new NativeAdErrorListener(this))
            .build()
            .loadAd(new PublisherAdRequest.Builder().build());
      }
    }
  }

  /**
   * Builds the query for the current mode from the fragment's fields, so those fields must be set
   * before initLoader or restartLoader runs. Any fragmentType outside 1 to 8 returns null.
   */
  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
    CursorLoader loader = null;
    Uri uri;
    String selection = null, order = "created_at DESC";

    // The default projection serves modes 3 to 8. Modes 1 and 2 clear it and read from the
    // provider's current_transactions alias together with Transaction_associations.
    ArrayList<String> columns = new ArrayList<>();
    columns.add("Transactions.amount");
    columns.add("Transactions.created_at");
    columns.add("Transactions.currency");
    columns.add("Transactions.id");
    columns.add("Transactions._id");
    columns.add("Transactions.name");
    columns.add("Transactions.type");

    switch (fragmentType) {
      case 1:
        columns.clear();

        if (houseType == 1) {
          columns.add("Users.image_url_small");
        }

        columns.add("current_transactions.created_at");
        columns.add("current_transactions.currency");
        columns.add("current_transactions.id");
        columns.add("current_transactions._id");
        columns.add("current_transactions.name");
        columns.add("current_transactions.type");
        columns.add("Transaction_associations.amount");
        // The next column is a correlated subquery over this account's unscheduled transactions
        // created at or before the row. Payments and outgoing transfers are subtracted and
        // everything else is added. Example: income 100, then payment 30, then transfer out 20
        // give balances 100, 70, 50. The id is quoted with sqlEscapeString.
        columns.add("Transaction_associations.is_transfer_from");

        // Running balance of the account up to each transaction
        columns.add("(SELECT SUM( CASE WHEN Transactions.type = 'payment' THEN "
            + "-Transaction_associations.amount WHEN Transactions.type = 'transfer' AND "
            + "Transaction_associations.is_transfer_from = 1 AND "
            + "Transaction_associations.account_id = " + DatabaseUtils.sqlEscapeString(accountId) + " THEN "
            + "-Transaction_associations.amount ELSE Transaction_associations.amount END) FROM "
            + "Transactions JOIN Transaction_associations ON Transactions.id = "
            + "Transaction_associations.transaction_id WHERE Transactions.created_at <= "
            + "current_transactions.created_at AND Transactions.scheduled_date IS NULL AND "
            + "Transaction_associations.account_id = " + DatabaseUtils.sqlEscapeString(accountId) + ") AS remaining_balance");

        // The account id is appended to the uri path, and scheduled transactions are excluded so
        // the rows match what the running balance counts.
        uri = Uri.parse(PieBudgetContentProvider.accountTransactionsUri + "/" + accountId);

        selection = "current_transactions.scheduled_date IS NULL";
        break;
      case 2:
        columns.clear();

        if (houseType == 1) {
          columns.add("Users.image_url_small");
        }

        columns.add("current_transactions.created_at");
        columns.add("current_transactions.currency");
        columns.add("current_transactions.id");
        columns.add("current_transactions._id");
        columns.add("current_transactions.name");
        columns.add("current_transactions.type");
        columns.add("Transaction_associations.amount");
        columns.add("Transaction_associations.is_transfer_from");

        // Running balance of the envelope up to each transaction
        columns.add("(SELECT SUM( CASE WHEN Transactions.type = 'payment' THEN "
            + "-Transaction_associations.amount WHEN Transactions.type = 'transfer' AND "
            + "Transaction_associations.is_transfer_from = 1 AND "
            + "Transaction_associations.envelope_id = " + DatabaseUtils.sqlEscapeString(envelopeId) + " THEN "
            + "-Transaction_associations.amount ELSE Transaction_associations.amount END) FROM "
            + "Transactions JOIN Transaction_associations ON Transactions.id = "
            + "Transaction_associations.transaction_id WHERE Transactions.created_at <= "
            + "current_transactions.created_at AND Transactions.scheduled_date IS NULL AND "
            + "Transaction_associations.envelope_id = " + DatabaseUtils.sqlEscapeString(envelopeId) + ") AS remaining_balance");

        // Same shape as the account case, with envelopeId in both the uri path and the balance
        // subquery.
        uri = Uri.parse(PieBudgetContentProvider.envelopeTransactionsUri + "/" + envelopeId);

        selection = "current_transactions.scheduled_date IS NULL";
        break;
      case 3:
        uri = PieBudgetContentProvider.userIncomesUri;
        break;
      case 4:
        uri = PieBudgetContentProvider.userRecurringIncomesUri;
        // Modes 4 and 6 sort alphabetically by transaction name instead of newest first.
        order = "Transactions.name ASC";
        break;
      case 5:
        if (houseType == 1) {
          columns.add("Users.image_url_small");

          uri = PieBudgetContentProvider.housePaymentsUri;
        } else {
          uri = PieBudgetContentProvider.userPaymentsUri;
        }
        break;
      case 6:
        if (houseType == 1) {
          uri = PieBudgetContentProvider.houseRecurringPaymentsUri;
        } else {
          uri = PieBudgetContentProvider.userRecurringPaymentsUri;
        }
        order = "Transactions.name ASC";
        break;
      case 7:
        // The id_search alias lets the envelope subquery below refer to each result row's
        // transaction id.
        columns.add("Transactions.id AS id_search");

        if (PieBudgetApplication.hasSession(getActivity())) {
          columns.add("Users.image_url_small");
        }

        // Uri.encode keeps the whole query, including any slashes or spaces, in a single path
        // segment.
        uri = Uri.parse(PieBudgetContentProvider.searchTransactionsUri + "/" + Uri.encode(searchQuery));

        // With only accountId the search filters on account_id, and with only envelopeId on
        // envelope_id. With both, it also requires the envelope to be linked to the transaction
        // through Transaction_associations. With neither, it does not filter.
        if (accountId != null) {
          selection = "account_id = " + DatabaseUtils.sqlEscapeString(accountId);
          if (envelopeId != null) {
            selection += " AND " + DatabaseUtils.sqlEscapeString(envelopeId) + " IN " +
                " (SELECT Transaction_associations.envelope_id FROM Transaction_associations JOIN " +
                "Transactions ON Transactions.id = Transaction_associations.transaction_id WHERE " +
                "Transactions.id = id_search)";
          }
        } else if (envelopeId != null) {
          selection = "envelope_id = " + DatabaseUtils.sqlEscapeString(envelopeId);
        }
        break;
      case 8:
        uri = Uri.parse(PieBudgetContentProvider.userTransactionsUri + "/" + userId);
        break;
      default:
        return loader;
    }

    // selectionArgs is null because the values are inlined, already escaped, into the selection
    // string.
    loader = new CursorLoader(getActivity(), uri, columns.toArray(new String[columns.size()]),
        selection, null, order);

    return loader;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Edit, delete and transfer are shown only for accounts and envelopes, with titles that fit
    // the mode; every other mode hides all three.
    inflater.inflate(R.menu.fragment_transactions_list, menu);

    MenuItem editMenuItem = menu.findItem(R.id.fragment_transactions_list_action_edit),
        deleteMenuItem = menu.findItem(R.id.fragment_transactions_list_action_delete),
        transferMenuItem = menu.findItem(R.id.fragment_transactions_list_action_transfer);

    assert editMenuItem != null;
    assert deleteMenuItem != null;
    assert transferMenuItem != null;

    if ((fragmentType == 1) || (fragmentType == 2)) {
      if (fragmentType == 1) {
        // Only the account's owner may edit or delete it. Others see transfer only when
        // accountPrivacy is 2. userId must be non-null in account mode.
        if (userId.equals(AppPreferences.getUserId(getActivity()))) {
          editMenuItem.setVisible(true);
          deleteMenuItem.setVisible(true);
          transferMenuItem.setVisible(true);
        } else {
          editMenuItem.setVisible(false);
          deleteMenuItem.setVisible(false);
          if (accountPrivacy == 2) {
            transferMenuItem.setVisible(true);
          } else {
            transferMenuItem.setVisible(false);
          }
        }

        editMenuItem.setTitle(getString(R.string.action_edit_account));
        deleteMenuItem.setTitle(getString(R.string.action_delete_account));
      } else {
        editMenuItem.setVisible(true);
        deleteMenuItem.setVisible(true);
        transferMenuItem.setVisible(true);

        editMenuItem.setTitle(getString(R.string.action_edit_envelope));
        deleteMenuItem.setTitle(getString(R.string.action_delete_envelope));

      }
    } else {
      editMenuItem.setVisible(false);
      deleteMenuItem.setVisible(false);
      transferMenuItem.setVisible(false);
    }

    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Both lists are inflated together, and the mode decides below which one stays visible and
    // which receives item clicks.
    View view = inflater.inflate(R.layout.fragment_transactions_list, container, false);

    assert view != null;
    emptyView = view.findViewById(R.id.fragment_transactions_list_textview_empty);

    // Stays hidden until applyCursor attaches it as the list's empty view.
    emptyView.setVisibility(View.GONE);

    listView = (ListView) view.findViewById(R.id.fragment_transactions_list_listview);

    stickyListView = (StickyListHeadersListView) view.findViewById(R.id
        .fragment_transactions_list_stickylistview);

    fabMenu = (FloatingActionsMenu) view.findViewById(R.id.fragment_transactions_list_fab_menu);

    FloatingActionButton addAccountButton = (FloatingActionButton) view.findViewById(R.id
        .fragment_transactions_list_fab_account_add),
        addEnvelopeButton = (FloatingActionButton) view.findViewById(R.id
            .fragment_transactions_list_fab_envelope_add),
        addIncomeButton = (FloatingActionButton) view.findViewById(R.id
            .fragment_transactions_list_fab_income_add),
        addPaymentButton = (FloatingActionButton) view.findViewById(R.id
            .fragment_transactions_list_fab_payment_add);

    addAccountButton.setOnClickListener(addAccountListener);
    addEnvelopeButton.setOnClickListener(addEnvelopeListener);
    addIncomeButton.setOnClickListener(addIncomeListener);
    addPaymentButton.setOnClickListener(addPaymentListener);

    // The floating action menu is hidden in modes 3 to 6 and shown in account, envelope, search
    // and user modes.
    if (((fragmentType == 3) || (fragmentType == 4)) || ((fragmentType == 5) || (fragmentType == 6))) {
      fabMenu.setVisibility(View.GONE);
    } else {
      fabMenu.setVisibility(View.VISIBLE);
    }

    // The add-account and add-envelope buttons appear only on tablets, and each only in its
    // matching mode.
    if (PieBudgetApplication.isTablet(getActivity())) {
      if (fragmentType == 1) {
        addAccountButton.setVisibility(View.VISIBLE);
      } else {
        addAccountButton.setVisibility(View.GONE);
      }
      if (fragmentType == 2) {
        addEnvelopeButton.setVisibility(View.VISIBLE);
      } else {
        addEnvelopeButton.setVisibility(View.GONE);
      }
    } else {
      addAccountButton.setVisibility(View.GONE);
      addEnvelopeButton.setVisibility(View.GONE);
    }

    if ((fragmentType == 4) || (fragmentType == 6)) {
      stickyListView.setVisibility(View.GONE);

      listView.setOnItemClickListener(this);
    } else {
      listView.setVisibility(View.GONE);

      stickyListView.setOnItemClickListener(this);
    }

    AnalyticsTracker.trackScreen("Transactions List Screen");

    return view;
  }

  @Override
  public void onDestroy() {
    // Destroys the shared loader id so its cursor is released along with the fragment.
    getLoaderManager().destroyLoader(7);

    super.onDestroy();
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    // The ad header shifts the list positions by one
    if (adView != null) {
      position--;
    }

    // Every tenth click shows an interstitial ad instead of opening the transaction
    if (!PieBudgetApplication.isSubscriptionActive(getActivity()) && !PieBudgetApplication.isTablet(getActivity())) {
      int viewedCount = AppPreferences.getViewedTransactionsCount(getActivity());

      // Counts 0 to 8 are incremented and the row opens. At 9, with an ad loaded, the ad is shown,
      // the row is kept in pendingPosition and the count is not incremented. If no ad is loaded, 9
      // becomes 10, and the next ad check is at 19.
      if ((viewedCount % 10 == 9) && interstitialAd != null && interstitialAd.isLoaded()) {
        pendingPosition = position;
        interstitialAd.show();

        return;
      } else {
        viewedCount ++;
        AppPreferences.setViewedTransactionsCount(getActivity(), viewedCount);
      }
    }

    openTransactionAt(position);

    // On tablets the old check mark is cleared before currentPosition moves, so only the clicked
    // row stays highlighted.
    if (PieBudgetApplication.isTablet(getActivity())) {
      if ((fragmentType == 4) || (fragmentType == 6)) {
        listView.setItemChecked(currentPosition, false);

        currentPosition = position;

        listView.setItemChecked(currentPosition, true);
      } else {
        stickyListView.setItemChecked(currentPosition, false);

        currentPosition = position;

        stickyListView.setItemChecked(currentPosition, true);
      }
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public void onLoadFinished(Loader loader, Object data) {
    // Forwards to applyCursor, which can also be called directly with a loaded cursor.
    applyCursor(loader, (Cursor) data);
  }

  @Override
  public void onLoaderReset(Loader loader) {
    // Drops the adapter's reference to a cursor the loader is about to close.
    adapter.swapCursor(null);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.fragment_transactions_list_action_delete:
        switch (fragmentType) {
          case 1:
            // An account whose newest running balance is not zero cannot be deleted; a toast
            // explains why instead.
            if (remainingBalance != 0) {
              Toast.makeText(getActivity(), getString(R.string.toast_delete_account_balance),
                  Toast.LENGTH_LONG).show();
            } else {
              DeleteAccountDialog dialog = DeleteAccountDialog.newInstance(accountId);

              if (PieBudgetApplication.isTablet(getActivity())) {
                // On tablets the dialog goes through the parent fragment's manager, so this branch
                // needs the fragment to be nested.
                dialog.show(getParentFragment().getFragmentManager(), "dialog");
              } else {
                dialog.show(getFragmentManager(), "dialog");
              }
            }
            break;
          case 2:
            if (remainingBalance != 0) {
              Toast.makeText(getActivity(),
                  getString(R.string.toast_delete_envelope_balance), Toast.LENGTH_LONG).show();
            } else {
              DeleteEnvelopeDialog dialog = DeleteEnvelopeDialog.newInstance(envelopeId);

              if (PieBudgetApplication.isTablet(getActivity())) {
                dialog.show(getParentFragment().getFragmentManager(), "dialog");
              } else {
                dialog.show(getFragmentManager(), "dialog");
              }
            }
            break;
          default:
            break;
        }
        break;
      case R.id.fragment_transactions_list_action_edit:
        switch (fragmentType) {
          case 1:
            EditAccountDialogFragment editAccountDialog = EditAccountDialogFragment.newInstance
                (accountId, title);

            if (PieBudgetApplication.isTablet(getActivity())) {
              editAccountDialog.show(getParentFragment().getFragmentManager(), "dialog");
            } else {
              editAccountDialog.show(getFragmentManager(), "dialog");
            }
            break;
          case 2:
            EditEnvelopeDialogFragment editEnvelopeDialog = EditEnvelopeDialogFragment
                .newInstance(envelopeId, title);

            if (PieBudgetApplication.isTablet(getActivity())) {
              editEnvelopeDialog.show(getParentFragment().getFragmentManager(), "dialog");
            } else {
              editEnvelopeDialog.show(getFragmentManager(), "dialog");
            }
            break;
          default:
            break;
        }
        break;
      case R.id.fragment_transactions_list_action_transfer:
        switch (fragmentType) {
          case 1:
            // The first argument repeats the mode code, 1 for account and 2 for envelope, and is
            // paired with the matching id.
            EditTransactionFragment dialogTransfer = EditTransactionFragment.newTransferFromInstance(1,
                accountId);

            if (PieBudgetApplication.isTablet(getActivity())) {
              dialogTransfer.show(getParentFragment().getFragmentManager(), "dialog");
            } else {
              dialogTransfer.show(getFragmentManager(), "dialog");
            }
            break;
          case 2:
            EditTransactionFragment dialogTransfer2 = EditTransactionFragment.newTransferFromInstance(2,
                envelopeId);

            if (PieBudgetApplication.isTablet(getActivity())) {
              dialogTransfer2.show(getParentFragment().getFragmentManager(), "dialog");
            } else {
              dialogTransfer2.show(getFragmentManager(), "dialog");
            }
            break;
          default:
            break;
        }
        break;
      default:
        // Items this fragment does not own fall through to the default handling, which returns its
        // own result instead of true.
        return super.onOptionsItemSelected(item);
    }
    return true;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // These keys match the ones onCreate reads back; currentPosition is saved so the list reopens
    // at the same row.
    outState.putInt("fragment_type", fragmentType);
    outState.putInt("house_type", houseType);
    outState.putInt("current_position", currentPosition);
    outState.putString("search_query", searchQuery);
    outState.putInt("account_privacy", accountPrivacy);
    outState.putString("account_id", accountId);
    outState.putString("envelope_id", envelopeId);
    outState.putString("currency", currency);
    outState.putString("title", title);
    outState.putString("user_id", userId);

    super.onSaveInstanceState(outState);
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int
      totalItemCount) {
    // On phones the first visible row is tracked while scrolling; tablets keep currentPosition for
    // the checked row instead.
    if (!PieBudgetApplication.isTablet(getActivity())) {
      this.firstVisibleItem = firstVisibleItem;
    }
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    // Committing only when scrolling goes idle makes currentPosition the row where the user
    // stopped. applyCursor and onSaveInstanceState then reuse it.
    if (!PieBudgetApplication.isTablet(getActivity()) && (scrollState == SCROLL_STATE_IDLE)) {
      currentPosition = firstVisibleItem;
    }
  }
}
