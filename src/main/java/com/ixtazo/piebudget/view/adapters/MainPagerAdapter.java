/*
 * Supplies a fixed sequence of seven pager fragments, with each position creating a new fragment
 * through its class's newInstance in the order set in getItem. FragmentPagerAdapter calls getItem
 * only when it has no fragment stored for a position, and reuses the stored one after that.
 */
package com.ixtazo.piebudget.view.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixtazo.piebudget.view.accounts.AccountsListFragment;
import com.ixtazo.piebudget.view.accounts.SetupCurrencyFragment;
import com.ixtazo.piebudget.view.accounts.SetupEnvelopesFragment;
import com.ixtazo.piebudget.view.accounts.SetupIncomesFragment;
import com.ixtazo.piebudget.view.accounts.SetupLastFragment;
import com.ixtazo.piebudget.view.accounts.SetupRecurringIncomesFragment;
import com.ixtazo.piebudget.view.accounts.SetupRecurringPaymentsFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {
    public MainPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem, which cover positions 0 to 6.
        return 7;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        // Any position outside 0 to 6 matches no case and returns null.
        switch (position) {
            case 0:
                fragment = SetupCurrencyFragment.newInstance();
                break;
            case 1:
                fragment = AccountsListFragment.newInstance();
                break;
            case 2:
                fragment = SetupEnvelopesFragment.newInstance();
                break;
            case 3:
                fragment = SetupIncomesFragment.newInstance();
                break;
            case 4:
                fragment = SetupRecurringIncomesFragment.newInstance();
                break;
            case 5:
                fragment = SetupRecurringPaymentsFragment.newInstance();
                break;
            case 6:
                fragment = SetupLastFragment.newInstance();
                break;
        }

        return fragment;
    }
}
