/*
 * Hosts the envelopes screen: a list pane, and on tablets a transactions pane and a transaction
 * detail pane inside a ThreePaneLayout. Phones also get a floating action menu for adding
 * envelopes, income and payments. A pick in the list arrives in onItemPicked, which on tablets
 * fills or updates the middle pane and on phones starts TransactionsListActivity. A pick in the
 * transactions list arrives in onPairSelected, which fills the detail pane and slides to it.
 * firstLoad is true while no detail is open; it is saved under "left", decides whether back
 * navigation is allowed, and is reset by hasPendingChanges when the detail closes.
 */
package com.ixtazo.piebudget.view.accounts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.ixtazo.piebudget.PieBudgetApplication;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.view.activity.TransactionsListActivity;
import com.ixtazo.piebudget.view.widget.ThreePaneLayout;

public class EnvelopesFragment extends BaseSwitchableFragment implements OnItemPickedListener, StringPairListener {
    /**
     * Package-visible so the delayed runnables can slide it.
     */
    ThreePaneLayout threePaneLayout = null;
    /**
     * Set only on tablets, either by onItemPicked or from the existing middle pane in
     * onCreateView.
     */
    TransactionsListFragment transactionsFragment;
    private String envelopeId;
    /**
     * Handed to the transactions list when the middle pane is first created; it is null when no
     * transaction was requested.
     */
    private String transactionId;
    private TransactionDetailFragment detailFragment;
    private int fragmentType;
    /**
     * True until a detail is opened, and true again after hasPendingChanges closes it.
     */
    private boolean firstLoad = true;
    /**
     * Name of the last picked envelope; it is passed to the listener when the detail opens.
     */
    String title;
    FloatingActionsMenu fabMenu;

    /**
     * Builds a house list with no preselected envelope.
     */
    public static EnvelopesFragment newHouseInstance() {
        EnvelopesFragment fragment = new EnvelopesFragment();

        Bundle arguments = new Bundle();
        arguments.putInt("fragment_type", 1);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Builds a personal (type 2) list that preselects envelopeId and passes transactionId on, with
     * the same arguments as newTransactionInstance.
     */
    public static EnvelopesFragment newEnvelopeInstance(String envelopeId, String transactionId) {
        EnvelopesFragment fragment = new EnvelopesFragment();

        Bundle arguments = new Bundle();
        arguments.putString("envelope_id", envelopeId);
        arguments.putString("transaction_id", transactionId);
        arguments.putInt("fragment_type", 2);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * The house list with envelope_id preselected and transaction_id passed to the transactions
     * list.
     */
    public static EnvelopesFragment newHouseInstanceFor(String envelopeId, String transactionId) {
        EnvelopesFragment fragment = newEnvelopeInstance(envelopeId, transactionId);
        // Only the type is rewritten in the shared arguments bundle, so envelope_id and
        // transaction_id stay as newEnvelopeInstance set them.
        fragment.getArguments().putInt("fragment_type", 1);
        return fragment;
    }

    public static EnvelopesFragment newPersonalInstance() {
        EnvelopesFragment fragment = new EnvelopesFragment();

        Bundle arguments = new Bundle();
        arguments.putInt("fragment_type", 2);
        fragment.setArguments(arguments);

        return fragment;
    }

    public static EnvelopesFragment newTransactionInstance(String envelopeId, String transactionId) {
        EnvelopesFragment fragment = new EnvelopesFragment();

        Bundle arguments = new Bundle();
        arguments.putString("envelope_id", envelopeId);
        arguments.putString("transaction_id", transactionId);
        arguments.putInt("fragment_type", 2);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Field initializers run during construction, so these listeners already hold this fragment
     * before any view exists; they are attached in onCreateView.
     */
    private View.OnClickListener addEnvelopeListener = new AddEnvelopeClickListener(this);
    private View.OnClickListener addIncomeListener = new AddIncomeClickListener(this);
    private View.OnClickListener addPaymentListener = new AddPaymentClickListener(this);

    final void showAddEnvelopeDialog() {
        // Create an instance of the dialog fragment and show it
        DialogFragment dialog = EditEnvelopeDialogFragment.newInstance(fragmentType);
        dialog.show(getFragmentManager(), "dialog");
    }

    final void showAddIncomeDialog() {
        // Create an instance of the dialog fragment and show it
        DialogFragment dialog = EditTransactionFragment.newInitialIncomeInstance(false, false);
        // All three add dialogs share the tag "dialog" in the parent fragment manager.
        dialog.show(getFragmentManager(), "dialog");
    }

    final void showAddPaymentDialog() {
        // Create an instance of the dialog fragment and show it
        DialogFragment dialog = EditTransactionFragment.newRecurringPaymentInstance(false);
        dialog.show(getFragmentManager(), "dialog");
    }

    @Override
    public void onPairSelected(String leftId, String rightId) {
        // If the right pane is empty, the detail fragment is created or reloaded and then placed
        // there; otherwise the attached fragment reloads the new pair. In that second case
        // detailFragment must already be set, which onCreateView does when it finds a restored
        // right pane on tablets.
        if (getChildFragmentManager().findFragmentById(R.id.fragment_envelopes_framelayout_right) == null) {
            if (detailFragment == null) {
                detailFragment = TransactionDetailFragment.newInstance(leftId, rightId);
            } else detailFragment.reloadTransaction(leftId, rightId);

            getChildFragmentManager().beginTransaction().replace(R.id.fragment_envelopes_framelayout_right, detailFragment).commit();
        } else detailFragment.reloadTransaction(leftId, rightId);

        // Only the first pick after the detail was closed notifies the listener and slides; later
        // picks just reload the detail.
        if (firstLoad) {
            listener.onDetailOpened(title);

            Runnable runnable = new DelayedLayoutRunnable(this);

            Handler handler = new Handler(Looper.getMainLooper());
            // commit only schedules the transaction, so the 100 ms delay lets it run before the
            // layout slides.
            handler.postDelayed(runnable, 100);

            firstLoad = false;
        }
    }

    @Override
    public void onItemPicked(String id, String currency, String title) {
        // Tablets keep the transactions in this screen's middle pane; phones open a separate
        // activity.
        if (PieBudgetApplication.isTablet(getActivity())) {
            this.title = title;

            if (getChildFragmentManager().findFragmentById(R.id.fragment_envelopes_framelayout_middle) == null) {
                // The first pick creates the middle pane with transactionId, so a requested
                // transaction applies to that list. Later picks reuse the pane through
                // showEnvelope.
                transactionsFragment = TransactionsListFragment.newEnvelopeTransactions(id, currency, title, fragmentType, transactionId);

                getChildFragmentManager().beginTransaction().replace(R.id.fragment_envelopes_framelayout_middle, transactionsFragment).commit();
            } else transactionsFragment.showEnvelope(id, currency, title);

            // Set again on every pick so that transaction selections reach onPairSelected.
            transactionsFragment.setListener(this);
        } else
        {
            Intent intent = new Intent(getActivity(), TransactionsListActivity.class);

            // The list kind is always 2 here, while this screen's own type goes under "type".
            intent.putExtra("fragment_type", 2);
            intent.putExtra("envelope_id", id);
            intent.putExtra("currency", currency);
            intent.putExtra("title", title);
            intent.putExtra("type", fragmentType);

            //Start the detail activity
            startActivity(intent);
        }
    }

    @Override
    public boolean hasPendingChanges() {
        boolean res;

        // With a detail open, this closes it and returns true instead of leaving. It notifies the
        // listener, slides back to the list, blanks the detail, unselects the transaction and
        // resets firstLoad. A second back press then finds firstLoad true and gets false.
        if (!firstLoad) {
            res = true;

            listener.onDetailClosed();

            threePaneLayout.slideToList();
            detailFragment.showEmpty();
            transactionsFragment.unselectCurrent();

            firstLoad = true;
        } else res = false;

        return res;
    }

    @Override
    public boolean allowsBackNavigation() {
        // Back may leave this screen only while no detail is open.
        return firstLoad;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        Bundle arguments = getArguments();
        envelopeId = arguments.getString("envelope_id");
        transactionId = arguments.getString("transaction_id");
        fragmentType = arguments.getInt("fragment_type");

        if (savedInstanceState != null) {
            // Restores whether a detail was open; onCreateView acts on it.
            firstLoad = savedInstanceState.getBoolean("left");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_envelopes, container, false);
        EnvelopeListFragment listFragment = null;

        assert rootView != null;
        threePaneLayout = (ThreePaneLayout) rootView.findViewById(R.id.fragment_envelopes_three_pane_layout);
        fabMenu = (FloatingActionsMenu) rootView.findViewById(R.id.fragment_envelopes_fab_menu);

        FloatingActionButton addEnvelopeButton = (FloatingActionButton) rootView.findViewById(R.id.fragment_envelopes_fab_envelope_add);
        FloatingActionButton addIncomeButton = (FloatingActionButton) rootView.findViewById(R.id.fragment_envelopes_fab_income_add);
        FloatingActionButton addPaymentButton = (FloatingActionButton) rootView.findViewById(R.id.fragment_envelopes_fab_payment_add);

        addEnvelopeButton.setOnClickListener(addEnvelopeListener);
        addIncomeButton.setOnClickListener(addIncomeListener);
        addPaymentButton.setOnClickListener(addPaymentListener);

        // The add menu is hidden on tablets.
        if(PieBudgetApplication.isTablet(getActivity())) fabMenu.setVisibility(View.GONE);
        else fabMenu.setVisibility(View.VISIBLE);

        // The list is added only when the left pane is empty; after recreation the child fragment
        // manager still holds the old list, which is looked up instead. A type other than 1 or 2
        // leaves listFragment null.
        if (getChildFragmentManager().findFragmentById(R.id.fragment_envelopes_framelayout_left) == null) {
            switch (fragmentType) {
                case 1:
                    listFragment = EnvelopeListFragment.newHouseInstance(envelopeId);
                    break;
                case 2:
                    listFragment = EnvelopeListFragment.newPersonalInstance(envelopeId);
                    break;
            }

            getChildFragmentManager().beginTransaction().add(R.id.fragment_envelopes_framelayout_left, listFragment).commit();
        } else
            listFragment = (EnvelopeListFragment) getChildFragmentManager().findFragmentById(R.id.fragment_envelopes_framelayout_left);

        assert listFragment != null;
        // Set every time because a restored list fragment is a new instance without its callback.
        listFragment.setCallback(this);

        if (PieBudgetApplication.isTablet(getActivity())) {
            // On tablets the restored middle and right panes are bound again so that later picks
            // update them in place.
            if (getChildFragmentManager().findFragmentById(R.id.fragment_envelopes_framelayout_middle) != null) {
                transactionsFragment = (TransactionsListFragment) getChildFragmentManager().findFragmentById(R.id.fragment_envelopes_framelayout_middle);
                transactionsFragment.setListener(this);
            }

            if (getChildFragmentManager().findFragmentById(R.id.fragment_envelopes_framelayout_right) != null)
                detailFragment = (TransactionDetailFragment) getChildFragmentManager().findFragmentById(R.id.fragment_envelopes_framelayout_right);
        }

        // If a detail was open before recreation, the restore runnable scrolls the transactions,
        // notifies the listener and slides to the detail after 100 ms.
        if (!firstLoad) {
            Runnable runnable = new DelayedRestoreRunnable(this);

            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(runnable, 100);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Tells the listener the detail is gone whenever this screen is destroyed, whether or not
        // one was open.
        listener.onDetailClosed();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under "left" and read back in onCreate.
        outState.putBoolean("left", firstLoad);
        super.onSaveInstanceState(outState);
    }
}
