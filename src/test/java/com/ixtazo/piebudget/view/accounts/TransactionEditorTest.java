package com.ixtazo.piebudget.view.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import com.ixtazo.piebudget.Rows;
import com.ixtazo.piebudget.Host;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.contentprovider.PieBudgetContentProvider;
import com.ixtazo.piebudget.helper.AppPreferences;
import com.ixtazo.piebudget.view.activity.MainActivity;
import com.ixtazo.piebudget.view.widget.TransactionAssociationsLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransactionEditorTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.start();
        Rows.setUpUser("me", null);
        Rows.insert(PieBudgetContentProvider.accountsUri, "id", "a1", "name", "Cash", "balance", 100.0, "currency", "USD", "privacy", 0, "user_id", "me");
        Rows.insert(PieBudgetContentProvider.accountsUri, "id", "a2", "name", "Bank", "balance", 50.0, "currency", "USD", "privacy", 0, "user_id", "me");
        Rows.insert(PieBudgetContentProvider.envelopesUri, "id", "e1", "name", "Food", "balance", 0.0, "budget", 200.0, "currency", "USD", "parent_id", "me", "parent_type", "user");
        activity = (MainActivity) Host.launch(MainActivity.class, null);
    }

    @After
    public void tearDown() {
        Host.closeAll();
    }


    private double balance(Uri uri, String id) {
        Cursor cursor = activity.getContentResolver().query(Uri.parse(uri + "/" + id), new String[]{"balance"}, null, null, null);
        assertTrue(cursor.moveToFirst());
        double balance = cursor.getDouble(0);
        cursor.close();
        return balance;
    }


    private void setRowAmount(TransactionAssociationsLayout layout, int row, String amount) {
        ((TextView) ((android.view.ViewGroup) layout.findViewById(R.id.layout_transaction_associations_layout)).getChildAt(row)
                .findViewById(R.id.listview_row_transaction_association_new_amount)).setText(amount);
    }

    private AlertDialog open(EditTransactionFragment editor) throws Exception {
        editor.show(activity.getSupportFragmentManager(), "dialog");
        // a new transfer starts with a source row only; the others with one row on each side
        Host.until(() -> editor.getDialog() != null && editor.firstLayout.getChildrenCount() > 0
                && (editor.fragmentType == 3 || editor.secondLayout.getChildrenCount() > 0));
        return (AlertDialog) editor.getDialog();
    }

    @Test
    public void transferMovesMoneyBetweenAccounts() throws Exception {
        EditTransactionFragment editor = EditTransactionFragment.newTransferFromInstance(1, "a1");
        AlertDialog dialog = open(editor);
        editor.nameEditText.setText("To bank");
        editor.amountEditText.setText("25.00");
        editor.secondLayout.findViewById(R.id.layout_transaction_associations_imageview_add).performClick();
        Host.step();
        setRowAmount(editor.firstLayout, 0, "25.00");
        setRowAmount(editor.secondLayout, 0, "25.00");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.step();
        assertEquals(75.0, balance(PieBudgetContentProvider.accountsUri, "a1"), 0.001);
        assertEquals(75.0, balance(PieBudgetContentProvider.accountsUri, "a2"), 0.001);
        assertEquals(0.0, balance(PieBudgetContentProvider.envelopesUri, "e1"), 0.001);
    }

    @Test
    public void aRecurringPaymentIsScheduledWithoutMovingBalances() throws Exception {
        EditTransactionFragment editor = EditTransactionFragment.newAccountEnvelopePaymentInstance("a1", "e1", "USD");
        AlertDialog dialog = open(editor);
        editor.nameEditText.setText("Rent");
        editor.amountEditText.setText("40.00");
        setRowAmount(editor.firstLayout, 0, "40.00");
        setRowAmount(editor.secondLayout, 0, "40.00");
        editor.scheduledCheckBox.setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.step();
        assertEquals(1, Rows.count(PieBudgetContentProvider.scheduledTransactionsUri));
        assertEquals(100.0, balance(PieBudgetContentProvider.accountsUri, "a1"), 0.001);
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(org.robolectric.Shadows.shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void paymentSplitOverTwoAccountsMovesBalancesAndDeleteReversesThem() throws Exception {
        EditTransactionFragment editor = EditTransactionFragment.newAccountEnvelopePaymentInstance("a1", "e1", "USD");
        AlertDialog dialog = open(editor);
        editor.nameEditText.setText("Groceries");
        editor.amountEditText.setText("0.30");
        editor.firstLayout.findViewById(R.id.layout_transaction_associations_imageview_add).performClick();
        Host.step();
        assertEquals(2, editor.firstLayout.getChildrenCount());
        setRowAmount(editor.firstLayout, 0, "0.10");
        setRowAmount(editor.firstLayout, 1, "0.10");
        setRowAmount(editor.secondLayout, 0, "0.30");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull("parts that don't add up were taken", editor.amountEditText.getError());
        assertEquals(0, Rows.count(PieBudgetContentProvider.transactionsUri));

        setRowAmount(editor.firstLayout, 1, "0.20");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.step();
        assertEquals(1, Rows.count(PieBudgetContentProvider.transactionsUri));
        assertEquals(3, Rows.count(PieBudgetContentProvider.transactionAssociationsUri));
        assertEquals(99.9, balance(PieBudgetContentProvider.accountsUri, "a1"), 0.001);
        assertEquals(49.8, balance(PieBudgetContentProvider.accountsUri, "a2"), 0.001);
        assertEquals(-0.3, balance(PieBudgetContentProvider.envelopesUri, "e1"), 0.001);

        Cursor transaction = activity.getContentResolver().query(PieBudgetContentProvider.transactionsUri, new String[]{"id"}, null, null, null);
        transaction.moveToFirst();
        String id = transaction.getString(0);
        transaction.close();
        Host.show(activity, DeleteTransactionDialog.newInstance(id)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.step();
        assertEquals(100.0, balance(PieBudgetContentProvider.accountsUri, "a1"), 0.001);
        assertEquals(50.0, balance(PieBudgetContentProvider.accountsUri, "a2"), 0.001);
        assertEquals(0.0, balance(PieBudgetContentProvider.envelopesUri, "e1"), 0.001);
        assertEquals(0, Rows.count(PieBudgetContentProvider.transactionAssociationsUri));
    }

    @Test
    public void theAccountsScreenIncomeSavesAndWithoutAnEnvelopeSaysSo() throws Exception {
        activity.onNavigationDrawerItemSelected(1, "Accounts");
        Host.step();
        activity.findViewById(R.id.fragment_accounts_fab_income_add).performClick();
        Host.step();
        EditTransactionFragment editor = (EditTransactionFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        Host.until(() -> editor.getDialog() != null && editor.firstLayout.getChildrenCount() > 0 && editor.secondLayout.getChildrenCount() > 0);
        AlertDialog dialog = (AlertDialog) editor.getDialog();
        editor.nameEditText.setText("Salary");
        editor.amountEditText.setText("10.00");
        setRowAmount(editor.firstLayout, 0, "10.00");
        setRowAmount(editor.secondLayout, 0, "10.00");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.step();
        assertEquals(1, Rows.count(PieBudgetContentProvider.transactionsUri));

        activity.getContentResolver().delete(Uri.parse(PieBudgetContentProvider.envelopesUri + "/e1"), null, null);
        activity.findViewById(R.id.fragment_accounts_fab_income_add).performClick();
        Host.step();
        EditTransactionFragment empty = (EditTransactionFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        Host.until(() -> empty.getDialog() != null && empty.firstLayout.getChildrenCount() > 0);
        Host.step();
        assertEquals(1, empty.firstLayout.getChildrenCount());
        assertEquals(activity.getString(R.string.text_no_envelopes),
                ((TextView) empty.secondLayout.findViewById(R.id.layout_transaction_associations_textview)).getText().toString());
        assertFalse(((AlertDialog) empty.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    }
}
