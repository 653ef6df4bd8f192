/*
 * Checks the incomes screen of the main activity. With one income and one payment stored for user
 * "me", the tab reached from drawer item 2 must still list only the income after the activity is
 * recreated. Tapping that row must then start the transaction detail activity for it.
 */
package com.ixtazo.piebudget.view.accounts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixtazo.piebudget.Host;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.Rows;
import com.ixtazo.piebudget.contentprovider.PieBudgetContentProvider;
import com.ixtazo.piebudget.view.activity.MainActivity;
import com.ixtazo.piebudget.view.activity.TransactionDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class IncomesTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
        Rows.setUpUser("me", null);
        // Two transactions of different types are stored, so the later count of 1 shows that the
        // tab leaves out the payment.
        Rows.insert(PieBudgetContentProvider.transactionsUri, "id", "salary", "name", "Salary", "amount", 1500.0, "currency", "USD",
                "type", "income", "user_id", "me", "created_at", "2026-03-01 10:00:00");
        Rows.insert(PieBudgetContentProvider.transactionsUri, "id", "rent", "name", "Rent", "amount", 500.0, "currency", "USD",
                "type", "payment", "user_id", "me", "created_at", "2026-03-02 10:00:00");
    }

    @Test
    public void incomesTabSurvivesRecreationAndOpensItsDetail() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().onNavigationDrawerItemSelected(2, "Incomes");
        Host.step();
        // Recreation rebuilds the activity and its fragments, which is why get() is called again
        // below to reach the new instance and its list.
        controller.recreate();
        Host.step();
        MainActivity activity = controller.get();
        StickyListHeadersListView list = activity.findViewById(R.id.fragment_transactions_list_stickylistview);
        Host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        // Positions in the wrapped list count header views first, so getHeaderViewsCount() is the
        // first data row, here the salary.
        list.getWrappedList().performItemClick(null, list.getHeaderViewsCount(), 0);
        Host.step();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(TransactionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("salary", detail.getStringExtra("transaction_id"));
        // Walks the controller through the rest of the lifecycle so the activity does not outlive
        // the test.
        controller.pause().stop().destroy();
    }
}
