/*
 * Exercises the main activity at phone size: drawer navigation and the fragment swapped in under
 * the tag "fragment", the switch to the accounts screen when a notification intent arrives, the
 * accounts list with formatted balances, and the add, edit and delete dialogs for accounts and
 * envelopes. Each test starts with a fresh host, user "me" and a launched MainActivity, and
 * tearDown closes what was launched. Dialog tests check both the stored row, read back through the
 * content resolver, and the newest row of the user's event log, which each save or delete here
 * appends to.
 */
package com.ixtazo.piebudget.view.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.ixtazo.piebudget.Rows;
import com.ixtazo.piebudget.Host;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.contentprovider.PieBudgetContentProvider;
import com.ixtazo.piebudget.helper.AppPreferences;
import com.ixtazo.piebudget.view.activity.MainActivity;
import com.ixtazo.piebudget.view.activity.TransactionsListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.start();
        Rows.setUpUser("me", null);
        activity = (MainActivity) Host.launch(MainActivity.class, null);
    }

    @After
    public void tearDown() {
        Host.closeAll();
    }


    /**
     * Reads one row by appending the id to the collection uri. It returns the cursor already on
     * that row, or null when nothing matches, and the delete checks rely on that null.
     */
    private Cursor row(Uri uri, String id, String... columns) {
        Cursor cursor = activity.getContentResolver().query(Uri.parse(uri + "/" + id), columns, null, null, null);
        return cursor.moveToFirst() ? cursor : null;
    }

    /**
     * Ordering by _id ascending and then moving to the last row picks the most recently written
     * event; its action and type come back as ints.
     */
    private int[] lastEvent() {
        Cursor cursor = activity.getContentResolver().query(Uri.parse(PieBudgetContentProvider.userEventsUri + "/me"),
                new String[]{"action", "type"}, null, null, "_id ASC");
        assertTrue(cursor.moveToLast());
        int[] event = {cursor.getInt(0), cursor.getInt(1)};
        cursor.close();
        return event;
    }


    @Test
    public void drawerOpensEachScreen() throws Exception {
        // One entry per drawer position from 0 to 9; positions 5 to 8 all show
        // RestrictedHouseFragment.
        Class<?>[] screens = {UserDetailFragment.class, AccountsFragment.class, IncomesFragment.class, EnvelopesFragment.class,
                PaymentsFragment.class, RestrictedHouseFragment.class, RestrictedHouseFragment.class,
                RestrictedHouseFragment.class, RestrictedHouseFragment.class, BlogFragment.class};
        for (int item = 0; item < screens.length; item++) {
            activity.onNavigationDrawerItemSelected(item, "Item " + item);
            Host.step();
            // Each selection replaces the content fragment under the same tag, so this lookup
            // finds the fragment shown now.
            Fragment shown = activity.getSupportFragmentManager().findFragmentByTag("fragment");
            assertEquals("drawer item " + item, screens[item], shown.getClass());
            assertEquals("Item " + item, activity.getSupportActionBar().getTitle());
        }
        // Position 10 puts SettingsFragment in the platform fragment manager rather than the
        // support one, hence the different lookup below.
        activity.onNavigationDrawerItemSelected(10, "Settings");
        Host.step();
        assertTrue(activity.getFragmentManager().findFragmentByTag("fragment") instanceof SettingsFragment);
    }

    @Test
    public void aTransactionNotificationSelectsItsDrawerItem() throws Exception {
        ((NavigationDrawerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.activity_main_framelayout_navigation_drawer)).selectItem(10);
        Host.step();
        // Selecting position 10 through the drawer fragment itself lands on BlogFragment, so the
        // later switch to accounts can only come from the intent.
        assertEquals(BlogFragment.class, activity.getSupportFragmentManager().findFragmentByTag("fragment").getClass());
        Intent notification = new Intent(activity, MainActivity.class);
        notification.putExtra("account_id", "a1");
        notification.putExtra("account_type", 2);
        notification.putExtra("transaction_id", "t1");
        // onNewIntent is protected in Activity, so it is called reflectively, as an intent
        // delivered to the running activity; the account extras must bring up AccountsFragment.
        ReflectionHelpers.callInstanceMethod(activity, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, notification));
        Host.step();
        assertEquals(AccountsFragment.class, activity.getSupportFragmentManager().findFragmentByTag("fragment").getClass());
    }

    @Test
    public void accountsListShowsBalances() throws Exception {
        // Two accounts are stored so the wait below can count two rows; 1234.5 must read back as
        // "1,234.50", with grouping and two decimals.
        Rows.insert(PieBudgetContentProvider.accountsUri, "id", "a1", "name", "Cash", "balance", 1234.5, "currency", "EUR", "privacy", 0, "user_id", "me");
        Rows.insert(PieBudgetContentProvider.accountsUri, "id", "a2", "name", "Checking", "balance", 10.0, "currency", "EUR", "privacy", 0, "user_id", "me");
        activity.onNavigationDrawerItemSelected(1, "Accounts");
        Host.step();
        ListView list = activity.findViewById(R.id.fragment_accounts_list_listview);
        // the empty ad banner leaves the content its room, and on a phone the list takes the whole width
        Host.until(() -> list.getChildCount() == 2);
        assertEquals(activity.findViewById(R.id.activity_main_framelayout_content).getWidth(), list.getWidth());
        assertEquals("Cash", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.listview_row_account_textview_title)).getText().toString());
        assertEquals("1,234.50", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.listview_row_account_textview_balance)).getText().toString());

        // on a phone, picking the account opens its transactions
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Robolectric records the started activity instead of launching it, so the intent is read
        // back from the shadow.
        Intent transactions = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(TransactionsListActivity.class.getName(), transactions.getComponent().getClassName());
        assertEquals("a1", transactions.getStringExtra("account_id"));
    }

    @Test
    public void addEditAndDeleteAnAccount() throws Exception {
        EditAccountDialogFragment add = EditAccountDialogFragment.newInstance();
        AlertDialog dialog = Host.show(activity, add);
        // Saving with an empty name must leave the dialog open and start an animation on the name
        // field instead of storing a row.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull("an empty name was not shaken", add.nameEditText.getAnimation());
        assertTrue(dialog.isShowing());

        add.nameEditText.setText("Bank");
        // Spinner position 1 is stored as "EUR" and the fourth radio button as privacy 2, as the
        // query below checks.
        add.currencySpinner.setSelection(1);
        ((android.widget.RadioButton) add.privacyRadioGroup.getChildAt(3)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // No selection is needed, because the account just added is the user's only account and so
        // is the first row.
        Cursor cursor = activity.getContentResolver().query(PieBudgetContentProvider.userAccountsUri,
                new String[]{"id", "currency", "privacy"}, null, null, null);
        assertTrue(cursor.moveToFirst());
        String id = cursor.getString(0);
        assertEquals("EUR", cursor.getString(1));
        assertEquals(2, cursor.getInt(2));
        cursor.close();
        // The newest event's action reads 1 after the add, 3 after the edit and 2 after the
        // delete.
        assertEquals(1, lastEvent()[0]);

        EditAccountDialogFragment edit = EditAccountDialogFragment.newInstance(id, "Bank");
        dialog = Host.show(activity, edit);
        edit.nameEditText.setText("Savings bank");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Savings bank", row(PieBudgetContentProvider.accountsUri, id, "name").getString(0));
        assertEquals(3, lastEvent()[0]);

        // Links a transaction to the account through an association; deleting the account must
        // remove the transaction too, as the null lookup of t1 shows.
        Rows.insert(PieBudgetContentProvider.transactionsUri, "id", "t1", "name", "Fee", "amount", 1.0, "type", "payment", "user_id", "me");
        Rows.insert(PieBudgetContentProvider.transactionAssociationsUri, "id", "ta1", "transaction_id", "t1", "account_id", id, "amount", 1.0);
        dialog = Host.show(activity, DeleteAccountDialog.newInstance(id));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The rows are checked only after this step, once the delete has had its turn to run.
        Host.step();
        assertEquals(null, row(PieBudgetContentProvider.accountsUri, id, "name"));
        assertEquals(null, row(PieBudgetContentProvider.transactionsUri, "t1", "Transactions.name"));
        assertEquals(2, lastEvent()[0]);
    }

    @Test
    public void addEditAndDeleteAnEnvelope() throws Exception {
        // The new envelope is stored with parent_type "user" and the typed budget 200 as a double.
        EditEnvelopeDialogFragment add = EditEnvelopeDialogFragment.newInstance(2);
        AlertDialog dialog = Host.show(activity, add);
        add.nameEditText.setText("Food");
        add.budgetEditText.setText("200");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Cursor cursor = activity.getContentResolver().query(PieBudgetContentProvider.userEnvelopesUri,
                new String[]{"id", "budget", "parent_type"}, null, null, null);
        assertTrue(cursor.moveToFirst());
        String id = cursor.getString(0);
        assertEquals(200.0, cursor.getDouble(1), 0);
        assertEquals("user", cursor.getString(2));
        cursor.close();
        // The indexed array evaluates to 2, so this checks that the newest event's type column is
        // 2.
        assertEquals(new int[]{1, 2}[1], lastEvent()[1]);

        EditEnvelopeDialogFragment edit = EditEnvelopeDialogFragment.newInstance(id, "Food");
        dialog = Host.show(activity, edit);
        // Typed with two decimals, the budget reads back as 250.0.
        edit.budgetEditText.setText("250.00");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(250.0, row(PieBudgetContentProvider.envelopesUri, id, "budget").getDouble(0), 0);
        assertEquals(3, lastEvent()[0]);

        dialog = Host.show(activity, DeleteEnvelopeDialog.newInstance(id));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.step();
        assertEquals(null, row(PieBudgetContentProvider.envelopesUri, id, "name"));
        assertEquals(2, lastEvent()[0]);
        // Once confirmed, the delete dialog closes, unlike the add dialog after an empty name.
        assertFalse(dialog.isShowing());
    }
}
