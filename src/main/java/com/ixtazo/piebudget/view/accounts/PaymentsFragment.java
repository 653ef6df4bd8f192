/*
 * Shows house or personal payments in a tabbed ViewPager fed by PaymentsPagerAdapter, with a
 * floating button menu that opens income and recurring-payment edit dialogs. The kind is the int
 * argument "fragment_type": 1 for house, 2 for personal. The factories set it, onCreate passes it
 * to the adapter, and it also picks the analytics screen name. Transactions picked in the pager
 * come back through onPairSelected. On tablets this uses a right-hand TransactionDetailFragment;
 * on phones it opens TransactionDetailActivity.
 */
package com.ixtazo.piebudget.view.accounts;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.ixtazo.piebudget.PieBudgetApplication;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.helper.AnalyticsTracker;
import com.ixtazo.piebudget.view.activity.TransactionDetailActivity;
import com.ixtazo.piebudget.view.adapters.PaymentsPagerAdapter;

public class PaymentsFragment extends BaseSwitchableFragment
        implements StringPairListener {


    /* Listeners */
    private View.OnClickListener incomeAddListener = new PaymentsIncomeAddClickListener(this);

    private View.OnClickListener paymentAddListener = new PaymentsPaymentAddClickListener(this);

    /* Adapters */
    private PaymentsPagerAdapter pagerAdapter;

    /* Fragments */
    private TransactionDetailFragment rightFragment;

    /* Views */
    FloatingActionsMenu fabMenu;

    /* Index */
    private int fragmentType;


    /* Public methods */
    public static PaymentsFragment newHousePaymentsInstance() {
        /* Create the fragment and set the type of transactions to be managed */
        PaymentsFragment paymentsFragment = new PaymentsFragment();
        // The argument bundle is required because onCreate reads it with no null check, so
        // instances must come from this factory or newPersonalPaymentsInstance.
        Bundle index = new Bundle();
        index.putInt("fragment_type",
                1);
        paymentsFragment.setArguments(index);
        return paymentsFragment;
    }

    public static PaymentsFragment newPersonalPaymentsInstance() {
        /* Create the fragment and set the type of transactions to be managed */
        PaymentsFragment paymentsFragment = new PaymentsFragment();
        Bundle index = new Bundle();
        index.putInt("fragment_type",
                2);
        paymentsFragment.setArguments(index);
        return paymentsFragment;
    }

    /**
     * Package-visible so the button listeners can call them after collapsing fabMenu. Both dialogs
     * go to the host's fragment manager under the tag "dialog".
     */
    final void showIncomeDialog() {
        DialogFragment incomeFragment = EditTransactionFragment
                .newInitialIncomeInstance(false, false);
        incomeFragment.show(getFragmentManager(), "dialog");
    }

    final void showPaymentDialog() {
        DialogFragment paymentFragment = EditTransactionFragment
                .newRecurringPaymentInstance(false);
        paymentFragment.show(getFragmentManager(), "dialog");
    }

    /* Overridden methods */
    @Override
    public void onPairSelected(String transactionId, String transactionType) {
        if (PieBudgetApplication.isTablet(getActivity())) {
            // When the pane is empty, an existing rightFragment is reloaded and added back instead
            // of being rebuilt. Only when none exists is a new one created with the id and type.
            if (getChildFragmentManager()
                    .findFragmentById(R.id.fragment_payments_framelayout_right) == null) {
                if (rightFragment == null) {
                    rightFragment = TransactionDetailFragment
                            .newInstance(transactionId, transactionType);
                } else {
                    rightFragment.reloadTransaction(transactionId, transactionType);
                }

                getChildFragmentManager().beginTransaction()
                        .replace(R.id.fragment_payments_framelayout_right, rightFragment)
                        .commit();
            } else {
                // The pane already shows a detail fragment, which rightFragment refers to from the
                // earlier add or from onCreateView, so only its content is reloaded.
                rightFragment.reloadTransaction(transactionId, transactionType);
            }
        } else {
            // Phones show the detail full-screen, passing id and type as the "transaction_id" and
            // "transaction_type" extras.
            Intent detailActivityIntent = new Intent(getActivity(), TransactionDetailActivity.class);
            detailActivityIntent.putExtra("transaction_id", transactionId);
            detailActivityIntent.putExtra("transaction_type", transactionType);
            startActivity(detailActivityIntent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Kept in a field because onCreateView needs it again for analytics; for example, a
        // fragment from newHousePaymentsInstance holds 1 and tracks "House Payments Screen".
        fragmentType = getArguments().getInt("fragment_type");
        this.pagerAdapter = new PaymentsPagerAdapter(getActivity(),
                getChildFragmentManager(), fragmentType, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_payments, container, false);
        assert rootView != null;

        // After a restore the adapter is handed this fragment as its listener again. On a fresh
        // create, the constructor already received it.
        if (savedInstanceState != null) {
            this.pagerAdapter.setListener(this);
        }

        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.fragment_payments_viewpager);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.fragment_payments_tablayout);
        tabLayout.setupWithViewPager(viewPager);

        // Picks up the detail fragment that the child manager restored into the right pane, so
        // onPairSelected reloads it instead of stacking a second one.
        if (PieBudgetApplication.isTablet(getActivity())) {
            if (getChildFragmentManager().findFragmentById(R.id.fragment_payments_framelayout_right) != null) {
                rightFragment = (TransactionDetailFragment) getChildFragmentManager()
                        .findFragmentById(R.id.fragment_payments_framelayout_right);
            }
        }

        fabMenu = (FloatingActionsMenu) rootView.findViewById(R.id.fragment_payments_fab_menu);
        FloatingActionButton fabIncomeAdd = (FloatingActionButton) rootView.findViewById(R.id.fragment_payments_fab_income_add);
        FloatingActionButton fabPaymentAdd = (FloatingActionButton) rootView.findViewById(R.id.fragment_payments_fab_payment_add);

        fabIncomeAdd.setOnClickListener(incomeAddListener);
        fabPaymentAdd.setOnClickListener(paymentAddListener);

        // Any type other than 1 or 2 tracks no screen.
        switch (fragmentType) {
            case 1:
                AnalyticsTracker.trackScreen("House Payments Screen");
                break;
            case 2:
                AnalyticsTracker.trackScreen("Personal Payments Screen");
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Notifies the inherited listener that the detail pane closed before the base teardown
        // runs.
        listener.onDetailClosed();
        super.onDestroy();
    }
}
