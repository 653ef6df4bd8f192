/*
 * Supplies the two pages of the payments pager, each a TransactionsListFragment built for the same
 * pageArgument and wired to the PaymentsFragment listener. The titles map sets both the page count
 * and each page's title resource. FragmentPagerAdapter keeps the fragments it creates in the
 * fragment manager, so setListener finds them by the tag that adapter gives them and points each
 * at the new listener.
 */
package com.ixtazo.piebudget.view.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.view.accounts.PaymentsFragment;
import com.ixtazo.piebudget.view.accounts.TransactionsListFragment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PaymentsPagerAdapter extends FragmentPagerAdapter {
    public static final Map<Integer, Integer> titles;

    static {
        Map<Integer, Integer> _titles = new HashMap<>();
        _titles.put(0, R.string.title_fragment_payments_list);
        _titles.put(1, R.string.title_fragment_payments_list_recurring);
        titles = Collections.unmodifiableMap(_titles);
    }

    private Context context;
    /**
     * Set once in the constructor and passed unchanged to both page factories.
     */
    private int pageArgument;
    private PaymentsFragment listener;
    private FragmentManager fragmentManager;

    public PaymentsPagerAdapter(Context context, FragmentManager fragmentManager, int pageArgument, PaymentsFragment listener) {
        super(fragmentManager);

        this.context = context;
        this.pageArgument = pageArgument;
        this.listener = listener;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;

        // Positions other than 0 and 1 give null; the pager only asks for positions below
        // getCount, which is 2.
        switch (position) {
            case 0:
                fragment = TransactionsListFragment.newHouseTransactions(pageArgument);
                ((TransactionsListFragment) fragment).setListener(listener);

                break;
            case 1:
                fragment = TransactionsListFragment.newHouseSortedByNameTransactions(pageArgument);
                ((TransactionsListFragment) fragment).setListener(listener);

                break;
            default:
                fragment = null;
        }

        return fragment;
    }

    /**
     * Matches the tag FragmentPagerAdapter gives a page, built from the pager view id and the item
     * id, which by default is the position.
     */
    private String switcherTag(int position) {
        return "android:switcher:" + R.id.fragment_payments_viewpager + ":" + position;
    }

    /**
     * Both pages must already be in the fragment manager under these tags, because each lookup is
     * cast and used with no null check.
     */
    public void setListener(PaymentsFragment listener) {
        this.listener = listener;

        String tag0 = switcherTag(0);
        ((TransactionsListFragment) fragmentManager.findFragmentByTag(tag0)).setListener(this.listener);

        String tag1 = switcherTag(1);
        ((TransactionsListFragment) fragmentManager.findFragmentByTag(tag1)).setListener(this.listener);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getResources().getString(titles.get(position));
    }
}
