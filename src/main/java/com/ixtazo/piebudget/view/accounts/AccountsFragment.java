package com.ixtazo.piebudget.view.accounts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.ixtazo.piebudget.PieBudgetApplication;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.view.activity.TransactionsListActivity;
import com.ixtazo.piebudget.view.widget.ThreePaneLayout;

/**
 * The accounts fragment.
 *
 */
public class AccountsFragment extends BaseSwitchableFragment implements StringPairListener, AccountSelectListener {

	/**
	 * The id of the account that should be selected on load.
	 */
	@SuppressWarnings("FieldCanBeLocal")
	private String accountId;

    /**
     * The id of the transaction that should be selected when viewing the account list.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private String transactionId;

	/**
	 * The selected fragment type.
	 */
	@SuppressWarnings("FieldCanBeLocal")
	private int fragmentType;

	/**
	 * The add action menu.
	 */
	FloatingActionsMenu actionMenu;

	/**
	 * The title of the middle fragment account.
	 */
	String title;

	/**
	 * The three pane layout.
	 */
	ThreePaneLayout threePaneLayout = null;

	/**
	 * The middle fragment.
	 */
	TransactionsListFragment middleFragment;

	/**
	 * The right pane fragment.
	 */
	private TransactionDetailFragment rightFragment;

    /**
     * Navigation indicator, true if at root.
     */
	private boolean atRoot = true;

	/**
	 * Creates a new accounts fragment of type 1.
	 *
	 * @return a new fragment
     */
	public static AccountsFragment newAccountsListInstance() {
		// Values go into the arguments bundle rather than fields so they survive the fragment
		// being recreated; onCreate reads them back. Type 1 makes onCreateView build the house
		// account list.
		AccountsFragment fragment = new AccountsFragment();
		Bundle args = new Bundle();
		args.putInt("fragment_type", 1);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Creates a new accounts fragment of type 1 for the specified account and transaction.
	 *
	 * @param accountId the account to select
     * @param transactionId the transaction to select
	 * @return a new fragment
     */
	public static AccountsFragment newAccountsListInstanceFor(String accountId, String transactionId) {
		// Either id may be null; onCreate then reads null for it from the arguments.
		AccountsFragment fragment = new AccountsFragment();
		Bundle args = new Bundle();
		args.putString("account_id", accountId);
        args.putString("transaction_id", transactionId);
		args.putInt("fragment_type", 1);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Creates a new accounts fragment of type 2.
	 *
	 * @return a new fragment
     */
	public static AccountsFragment newSummaryInstance() {
		// Type 2 makes onCreateView build the personal account list.
		AccountsFragment fragment = new AccountsFragment();
		Bundle args = new Bundle();
		args.putInt("fragment_type", 2);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Creates a new accounts fragment of type 2 for the specified account and transaction.
	 *
	 * @param accountId the account to select
	 * @param transactionId the transaction to select
	 * @return a new fragment
	 */
	public static AccountsFragment newSummaryInstanceFor(String accountId, String transactionId) {
		AccountsFragment fragment = new AccountsFragment();
		Bundle args = new Bundle();
		args.putString("account_id", accountId);
        args.putString("transaction_id", transactionId);
		args.putInt("fragment_type", 2);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The click listener for the account add button.
	 */
	private View.OnClickListener accountAddListener = new DialogCloseClickListener(this);

	/**
	 * The click listener for the income add button.
	 */
	private View.OnClickListener incomeAddListener = new DetailActionClickListener(this);

	/**
	 * The click listener for the payment add button.
	 */
	private View.OnClickListener paymentAddListener = new ActionClickListener(this);


	/**
	 * Shows the add account dialog.
	 */
	final void showAddAccountDialog() {
		EditAccountDialogFragment fragment = EditAccountDialogFragment.newInstance();
		fragment.show(getFragmentManager(), "dialog");
	}

	/**
	 * Shows the add initial income dialog.
	 */
	final void showAddIncomeDialog() {
		EditTransactionFragment fragment = EditTransactionFragment.newInitialIncomeInstance(false, false);
		fragment.show(getFragmentManager(), "dialog");
	}

	/**
	 * Shows the add recurring payment dialog.
	 */
	final void showAddPaymentDialog() {
		EditTransactionFragment fragment = EditTransactionFragment.newRecurringPaymentInstance(false);
		fragment.show(getFragmentManager(), "dialog");
	}

	/**
	 * {@inheritDoc}
	 *
	 * Shows the selected account in fullscreen mode (or two pane mode on tablets).
	 */
	@Override
	public void onAccountSelected(String accountId, int accountPrivacy, String currency, String title, String ownerId) {
		// Tablets show the account in the middle pane; phones open TransactionsListActivity
		// instead.
		if (PieBudgetApplication.isTablet(getActivity())) {
			// Kept for onPairSelected, which hands it to the listener when leaving the root.
			this.title = title;

			// The middle fragment is created once; later selections reuse it through showAccount.
			// This relies on middleFragment having been re-bound in onCreateView whenever the pane
			// already holds a fragment.
			if (getChildFragmentManager().findFragmentById(R.id.fragment_accounts_framelayout_middle) == null) {
				middleFragment = TransactionsListFragment.newAccountTransactions(accountId, accountPrivacy,
						currency, title, ownerId, fragmentType, transactionId);

				getChildFragmentManager()
						.beginTransaction()
						.replace(R.id.fragment_accounts_framelayout_middle, middleFragment)
						.commit();
			} else {
				middleFragment.showAccount(accountId, accountPrivacy, currency,
						title, ownerId);
			}
			// Set on every selection because a newly created middle fragment has no listener yet.
			middleFragment.setListener(this);
		} else {
			Intent intent = new Intent(getActivity(), TransactionsListActivity.class);
			// The activity always receives fragment_type 1; this fragment's own type is passed
			// under "type".
			intent.putExtra("fragment_type", 1);
            intent.putExtra("account_id", accountId);
            intent.putExtra("account_privacy", accountPrivacy);
            intent.putExtra("currency", currency);
            intent.putExtra("title", title);
            intent.putExtra("type", fragmentType);
            intent.putExtra("user_id", ownerId);
			startActivity(intent);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPairSelected(String firstId, String secondId) {
		// An existing rightFragment that is not in the pane is reloaded and added again rather
		// than replaced by a new instance.
		if (getChildFragmentManager().findFragmentById(R.id.fragment_accounts_framelayout_right) == null) {
			if (rightFragment == null) {
				rightFragment = TransactionDetailFragment.newInstance(firstId, secondId);
			} else {
				rightFragment.reloadTransaction(firstId, secondId);
			}
			getChildFragmentManager().beginTransaction().replace(R.id.fragment_accounts_framelayout_right, rightFragment)
					.commit();
		} else {
			rightFragment.reloadTransaction(firstId, secondId);
		}

		// Only the first pair picked from root slides the panes and stores the title; later picks
		// just reload the right pane. The refresh is posted 100 ms later instead of running
		// inline, after the transaction above has been queued.
		if (atRoot) {
			listener.onDetailOpened(title);
			PaneLayoutRefreshTask paneRefreshTask = new PaneLayoutRefreshTask(this);
			new Handler(Looper.getMainLooper()).postDelayed(paneRefreshTask, 100);
			atRoot = false;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean hasPendingChanges() {
		// Undoes one drill-down. It returns true after sliding back to the list and clearing the
		// right pane, and false when already at root. It needs the tablet panes, since
		// rightFragment and middleFragment are dereferenced.
		if (!atRoot) {
			listener.onDetailClosed();
			threePaneLayout.slideToList();
			rightFragment.showEmpty();
			middleFragment.unselectCurrent();

			atRoot = true;
			return true;
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean allowsBackNavigation() {
		return atRoot;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
		// Precondition: the fragment was built by one of the factory methods, because
		// getArguments() is used without a null check.
		Bundle args = getArguments();
        accountId = args.getString("account_id");
        transactionId = args.getString("transaction_id");
		fragmentType = args.getInt("fragment_type");

		if (savedInstanceState != null) {
			// Key "left" holds atRoot and is written in onSaveInstanceState.
			atRoot = savedInstanceState.getBoolean("left");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_accounts, container, false);
		assert v != null;

		// Pane layout
		threePaneLayout = (ThreePaneLayout) v.findViewById(R.id.fragment_accounts_three_pane_layout);

		// Menu items
		actionMenu = (FloatingActionsMenu) v.findViewById(R.id.fragment_accounts_fab_menu);
		final FloatingActionButton accountAdd = (FloatingActionButton) v.findViewById(R.id.fragment_accounts_fab_account_add);
		final FloatingActionButton incomeAdd = (FloatingActionButton) v.findViewById(R.id.fragment_accounts_fab_income_add);
		final FloatingActionButton paymentAdd = (FloatingActionButton) v.findViewById(R.id.fragment_accounts_fab_payment_add);

		// Actions
		accountAdd.setOnClickListener(accountAddListener);
		incomeAdd.setOnClickListener(incomeAddListener);
		paymentAdd.setOnClickListener(paymentAddListener);

		// Hide actions menu in tablet mode
		if (PieBudgetApplication.isTablet(getActivity())) {
			// Tablet mode has no floating add menu.
			actionMenu.setVisibility(View.GONE);
		} else {
			actionMenu.setVisibility(View.VISIBLE);
		}

        AccountListFragment leftFragment = null;

		// The child fragment manager restores its fragments after recreation. The list is
		// therefore only added when the pane is empty; otherwise the restored instance is reused.
		if (getChildFragmentManager().findFragmentById(R.id.fragment_accounts_framelayout_left) == null) {
			// Create the account list fragment
			switch (fragmentType) {
				case 1:
                    leftFragment = AccountListFragment.newHouseAccounts(accountId);
					break;
				case 2:
                    leftFragment = AccountListFragment.newPersonalAccounts(accountId);
					break;
				default:
					break;
			}
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_accounts_framelayout_left, leftFragment)
                    .commit();
		} else {
            leftFragment = (AccountListFragment) getChildFragmentManager()
                    .findFragmentById(R.id.fragment_accounts_framelayout_left);
		}

        // Attach listener
        assert leftFragment != null;
        // Listeners are not kept across recreation, so they are attached again on every view
        // creation.
        leftFragment.setSelectListener(this);

		// Refresh panes
		if (PieBudgetApplication.isTablet(getActivity())) {
			// Re-binds restored pane fragments to the fields, which are null in a recreated
			// instance.
			if (getChildFragmentManager().findFragmentById(R.id.fragment_accounts_framelayout_middle) != null) {
				middleFragment = (TransactionsListFragment) getChildFragmentManager()
						.findFragmentById(R.id.fragment_accounts_framelayout_middle);
				middleFragment.setListener(this);
			}
			if (getChildFragmentManager().findFragmentById(R.id.fragment_accounts_framelayout_right) != null) {
				rightFragment = (TransactionDetailFragment) getChildFragmentManager()
						.findFragmentById(R.id.fragment_accounts_framelayout_right);
			}
		}

		// When restored away from root, a delayed refresh is posted so it runs after this view has
		// been returned.
		if (!atRoot) {
			RefreshRunnable refreshRunnable = new RefreshRunnable(this);
			new Handler(Looper.getMainLooper()).postDelayed(refreshRunnable, 100);
		}

		return v;
	}

	@Override
	public void onDestroy() {
		// The listener is told the detail closed, so its title does not carry over past
		// this fragment.
		listener.onDetailClosed();
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("left", atRoot);
		super.onSaveInstanceState(outState);
	}
}
