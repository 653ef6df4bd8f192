/*
 * Shows the incomes screen as a tabbed ViewPager fed by IncomesPagerAdapter, plus a floating
 * button menu whose two buttons open transaction edit dialogs. The adapter is handed this fragment
 * as its StringPairListener. onPairSelected then shows the chosen transaction in a right-pane
 * TransactionDetailFragment on tablets, or opens TransactionDetailActivity on phones. fabMenu and
 * the two show methods are package-visible because the button listeners collapse the menu before
 * opening a dialog.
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
import com.ixtazo.piebudget.view.adapters.IncomesPagerAdapter;

public class IncomesFragment extends BaseSwitchableFragment
        implements StringPairListener {

    /* Listeners */
    private View.OnClickListener incomeAddListener = new IncomesIncomeAddClickListener(this);

    private View.OnClickListener paymentAddListener = new IncomesPaymentAddClickListener(this);

    /* Adapters */
    private IncomesPagerAdapter pagerAdapter;

    /* Fragments */
    private TransactionDetailFragment rightFragment;

    /* Views */
    FloatingActionsMenu fabMenu;


    /* Public methods */
    public static IncomesFragment newInstance() {
        return new IncomesFragment();
    }

    final void showIncomeDialog() {
        DialogFragment editFragment = EditTransactionFragment
                .newInitialIncomeInstance(false, false);
        editFragment.show(getFragmentManager(), "dialog");
    }

    final void showPaymentDialog() {
        DialogFragment editFragment = EditTransactionFragment
                .newRecurringPaymentInstance(false);
        editFragment.show(getFragmentManager(), "dialog");
    }

    /* Overridden methods */
    @Override
    public void onPairSelected(String transactionId, String transactionType) {
        if (PieBudgetApplication.isTablet(getActivity())) {
            // When the pane is empty, an existing rightFragment is reloaded and added back instead
            // of being rebuilt. Only when none exists is a new one created with the id and type.
            if (getChildFragmentManager()
                    .findFragmentById(R.id.fragment_incomes_framelayout_right) == null) {
                if (rightFragment == null) {
                    rightFragment = TransactionDetailFragment
                            .newInstance(transactionId, transactionType);
                } else {
                    rightFragment.reloadTransaction(transactionId, transactionType);
                }

                getChildFragmentManager().beginTransaction()
                        .replace(R.id.fragment_incomes_framelayout_right, rightFragment)
                        .commit();
            } else {
                // The pane already holds the detail fragment, so only its content is swapped, with
                // no transaction. rightFragment refers to it, set either when it was added above
                // or in onCreateView after recreation.
                rightFragment.reloadTransaction(transactionId, transactionType);
            }
        } else {
            // Phones show the detail full-screen; the id and type travel as the "transaction_id"
            // and "transaction_type" extras.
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

        // Built once per fragment instance in onCreate, so it outlives view recreation and is
        // attached to each new ViewPager in onCreateView.
        this.pagerAdapter = new IncomesPagerAdapter(getActivity(), getChildFragmentManager(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_incomes, container, false);
        assert rootView != null;

        // After a restore the adapter is given this fragment as its listener again. On a fresh
        // create, the constructor already received it.
        if (savedInstanceState != null) {
            this.pagerAdapter.setListener(this);
        }

        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.fragment_incomes_viewpager);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.fragment_incomes_tablayout);
        tabLayout.setupWithViewPager(viewPager);

        // After a configuration change the child manager puts the detail fragment back into the
        // right pane. Keeping the reference lets onPairSelected reload it instead of adding a
        // second one.
        if (PieBudgetApplication.isTablet(getActivity())) {
            if (getChildFragmentManager().findFragmentById(R.id.fragment_incomes_framelayout_right) != null) {
                rightFragment = (TransactionDetailFragment) getChildFragmentManager()
                        .findFragmentById(R.id.fragment_incomes_framelayout_right);
            }
        }

        fabMenu = (FloatingActionsMenu) rootView.findViewById(R.id.fragment_incomes_fab_menu);
        FloatingActionButton fabIncomeAdd = (FloatingActionButton) rootView.findViewById(R.id.fragment_incomes_fab_income_add);
        FloatingActionButton fabPaymentAdd = (FloatingActionButton) rootView.findViewById(R.id.fragment_incomes_fab_payment_add);

        fabIncomeAdd.setOnClickListener(incomeAddListener);
        fabPaymentAdd.setOnClickListener(paymentAddListener);

        AnalyticsTracker.trackScreen("Personal Incomes Screen");

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Tells the inherited listener that the detail pane closed before the base class tears
        // down.
        listener.onDetailClosed();
        super.onDestroy();
    }
}
