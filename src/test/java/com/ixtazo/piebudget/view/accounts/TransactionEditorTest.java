/*
 * Drives the transaction editor dialog inside the main activity and checks what each save leaves
 * in the content provider. Every test starts with user "me", USD accounts holding 100 and 50, and
 * an empty Food envelope. The helpers wait until the editor holds association rows, then fill the
 * name, the total and each row's amount before pressing save. Cases cover transfers, split
 * payments and their deletion, amount input in a comma locale, recurring transactions with their
 * UTC date, alarm and primary flag, a missing envelope, and a scheduled payment run by the test
 * server and synced to a second device.
 */
package com.ixtazo.piebudget.view.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.ixtazo.piebudget.Rows;
import com.ixtazo.piebudget.Host;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.account.AccountAuthenticator;
import com.ixtazo.piebudget.contentprovider.PieBudgetContentProvider;
import com.ixtazo.piebudget.helper.AppPreferences;
import com.ixtazo.piebudget.model.Event;
import com.ixtazo.piebudget.model.User;
import com.ixtazo.piebudget.server.TestServer;
import com.ixtazo.piebudget.view.activity.MainActivity;
import com.ixtazo.piebudget.view.widget.TransactionAssociationsLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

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


    /**
     * Reads the balance column of one account or envelope by id, and fails the test when no such
     * row exists instead of returning a default.
     */
    private double balance(Uri uri, String id) {
        Cursor cursor = activity.getContentResolver().query(Uri.parse(uri + "/" + id), new String[]{"balance"}, null, null, null);
        assertTrue(cursor.moveToFirst());
        double balance = cursor.getDouble(0);
        cursor.close();
        return balance;
    }


    /**
     * The row index counts children of the layout's inner container, so 0 is the first association
     * row; only the text is set, with no click.
     */
    private void setRowAmount(TransactionAssociationsLayout layout, int row, String amount) {
        ((TextView) ((android.view.ViewGroup) layout.findViewById(R.id.layout_transaction_associations_layout)).getChildAt(row)
                .findViewById(R.id.listview_row_transaction_association_new_amount)).setText(amount);
    }

    /**
     * The dialog and its association rows appear only after showing, so the wait checks both
     * before any field is touched.
     */
    private AlertDialog open(EditTransactionFragment editor) throws Exception {
        editor.show(activity.getSupportFragmentManager(), "dialog");
        // a new transfer starts with a source row only; the others with one row on each side
        Host.until(() -> editor.getDialog() != null && editor.firstLayout.getChildrenCount() > 0
                && (editor.fragmentType == 3 || editor.secondLayout.getChildrenCount() > 0));
        return (AlertDialog) editor.getDialog();
    }

    /** A payment of the whole amount from one account to one envelope, scheduled, not yet saved. */
    private AlertDialog openRecurringPayment(EditTransactionFragment editor, String name, String amount) throws Exception {
        AlertDialog dialog = open(editor);
        editor.nameEditText.setText(name);
        editor.amountEditText.setText(amount);
        // The single row on each side carries the whole amount, so the parts add up to the total.
        setRowAmount(editor.firstLayout, 0, amount);
        setRowAmount(editor.secondLayout, 0, amount);
        editor.scheduledCheckBox.setChecked(true);
        return dialog;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void transferMovesMoneyBetweenAccounts() throws Exception {
        EditTransactionFragment editor = EditTransactionFragment.newTransferFromInstance(1, "a1");
        AlertDialog dialog = open(editor);
        // Native graphics mode gives real text measurement, so the line count reflects how the
        // account name is actually laid out.
        assertEquals("the account's name reads on one line", 1,
                ((TextView) editor.firstLayout.findViewById(R.id.spinner_row_account_textview_title)).getLineCount());
        editor.nameEditText.setText("To bank");
        editor.amountEditText.setText("25.00");
        // A new transfer has no destination row, so one is added on the second side before the
        // amounts are set.
        editor.secondLayout.findViewById(R.id.layout_transaction_associations_imageview_add).performClick();
        Host.step();
        setRowAmount(editor.firstLayout, 0, "25.00");
        setRowAmount(editor.secondLayout, 0, "25.00");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.step();
        // Moving 25 leaves a1 at 100 - 25 = 75 and brings a2 to 50 + 25 = 75; the envelope takes
        // no part and stays at 0.
        assertEquals(75.0, balance(PieBudgetContentProvider.accountsUri, "a1"), 0.001);
        assertEquals(75.0, balance(PieBudgetContentProvider.accountsUri, "a2"), 0.001);
        assertEquals(0.0, balance(PieBudgetContentProvider.envelopesUri, "e1"), 0.001);
    }

    @Test
    public void aRecurringPaymentIsScheduledWithoutMovingBalances() throws Exception {
        EditTransactionFragment editor = EditTransactionFragment.newAccountEnvelopePaymentInstance("a1", "e1", "USD");
        AlertDialog dialog = openRecurringPayment(editor, "Rent", "40.00");
        // tomorrow picked on a phone in Tokyo is stored as that moment in UTC, and reopens on that day
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            java.util.Calendar tomorrow = java.util.Calendar.getInstance();
            // Tomorrow in the Tokyo zone, keeping the current time of day.
            tomorrow.add(java.util.Calendar.DAY_OF_YEAR, 1);
            editor.scheduledDateView.performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(tomorrow.get(java.util.Calendar.YEAR), tomorrow.get(java.util.Calendar.MONTH), tomorrow.get(java.util.Calendar.DAY_OF_MONTH));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Host.step();
            java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            // The stored text, parsed as UTC, must name the same instant as the moment picked in
            // Tokyo, within 60000 ms.
            assertEquals(tomorrow.getTimeInMillis(), utc.parse(editor.scheduledDate).getTime(), 60000);
            editor.scheduledDateView.performClick();
            // Reopening the picker must land on the picked day; reading the UTC text as Tokyo time
            // would shift it by the zone offset and could change the day.
            assertEquals(tomorrow.get(java.util.Calendar.DAY_OF_MONTH), ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getDayOfMonth());
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
        // Saving adds one scheduled template, leaves a1 at 100 and registers an alarm.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.step();
        assertEquals(1, Rows.count(PieBudgetContentProvider.scheduledTransactionsUri));
        assertEquals(100.0, balance(PieBudgetContentProvider.accountsUri, "a1"), 0.001);
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(org.robolectric.Shadows.shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void theAmountFieldStartsOverWhenEmptiedAndSavesInACommaLocale() throws Exception {
        java.util.Locale locale = java.util.Locale.getDefault();
        // A German default locale uses a comma as its decimal separator while the test types
        // points; the locale is restored in finally.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            EditTransactionFragment editor = EditTransactionFragment.newAccountEnvelopePaymentInstance("a1", "e1", "USD");
            AlertDialog dialog = open(editor);
            editor.nameEditText.setText("Bread");
            // Each setText replaces the text, and after the empty value the next digit starts a
            // new amount, so the field ends as "5".
            for (String typed : new String[]{"1.", "1.5", "", "5"}) {
                editor.amountEditText.setText(typed);
            }
            assertEquals("5", editor.amountEditText.getText().toString());
            editor.amountEditText.setText("1234");
            // append goes through the field's text handling as typing would; removing commas
            // ignores any grouping the field adds, so the digits read 12345.
            editor.amountEditText.append("5");
            assertEquals("12345", editor.amountEditText.getText().toString().replace(",", ""));
            // a lone point is no amount: nothing is saved and the dialog stays
            editor.amountEditText.setText(".");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // No stored transaction and an open dialog show the lone point was refused.
            assertEquals(0, Rows.count(PieBudgetContentProvider.transactionsUri));
            assertTrue(dialog.isShowing());

            editor.amountEditText.setText("12.50");
            setRowAmount(editor.firstLayout, 0, "12.50");
            setRowAmount(editor.secondLayout, 0, "12.50");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Host.step();
            // The 12.50 payment is saved despite the comma locale: 100 - 12.5 = 87.5.
            assertEquals(87.5, balance(PieBudgetContentProvider.accountsUri, "a1"), 0.001);
        } finally {
            java.util.Locale.setDefault(locale);
        }
    }

    @Test
    public void aNewRecurringIncomeThatIsNotPrimaryLeavesThePrimaryOne() throws Exception {
        // An existing scheduled income is already marked primary.
        Rows.insert(PieBudgetContentProvider.transactionsUri, "id", "salary", "name", "Salary", "amount", 1000.0, "currency", "USD", "type", "income",
                "user_id", "me", "scheduled_date", "2099-01-01 08:00:00", "recurring_type", 3, "recurring_period", 1, "is_primary", 1);
        EditTransactionFragment editor = EditTransactionFragment.newAccountEnvelopeIncomeInstance("a1", "e1", "USD");
        AlertDialog dialog = openRecurringPayment(editor, "Bonus", "50.00");
        // While another primary income exists, the new recurring income starts with its primary
        // box unchecked.
        assertFalse(editor.primaryCheckBox.isChecked());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.step();
        // Both the salary and the bonus are now scheduled templates, and the salary keeps
        // is_primary 1.
        assertEquals(2, Rows.count(PieBudgetContentProvider.scheduledTransactionsUri));
        Cursor salary = activity.getContentResolver().query(Uri.parse(PieBudgetContentProvider.transactionsUri + "/salary"),
                new String[]{"Transactions.is_primary"}, null, null, null);
        assertTrue(salary.moveToFirst());
        assertEquals(1, salary.getInt(0));
        salary.close();
    }

    @Test
    public void paymentSplitOverTwoAccountsMovesBalancesAndDeleteReversesThem() throws Exception {
        EditTransactionFragment editor = EditTransactionFragment.newAccountEnvelopePaymentInstance("a1", "e1", "USD");
        AlertDialog dialog = open(editor);
        editor.nameEditText.setText("Groceries");
        editor.amountEditText.setText("0.30");
        editor.firstLayout.findViewById(R.id.layout_transaction_associations_imageview_add).performClick();
        Host.step();
        // Adding a row gives two source rows; the balances below show that the second row took a2.
        assertEquals(2, editor.firstLayout.getChildrenCount());
        setRowAmount(editor.firstLayout, 0, "0.10");
        setRowAmount(editor.firstLayout, 1, "0.10");
        setRowAmount(editor.secondLayout, 0, "0.30");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 0.10 + 0.10 = 0.20 does not match the 0.30 total, so the save is refused with an error
        // on the amount field and nothing is stored.
        assertNotNull("parts that don't add up were taken", editor.amountEditText.getError());
        assertEquals(0, Rows.count(PieBudgetContentProvider.transactionsUri));

        // With 0.10 + 0.20 = 0.30 the parts now match the total.
        setRowAmount(editor.firstLayout, 1, "0.20");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.step();
        assertEquals(1, Rows.count(PieBudgetContentProvider.transactionsUri));
        // Three associations: one per account row and one for the envelope row.
        assertEquals(3, Rows.count(PieBudgetContentProvider.transactionAssociationsUri));
        // a1 100 - 0.10 = 99.9, a2 50 - 0.20 = 49.8, and the envelope 0 - 0.30 = -0.3.
        assertEquals(99.9, balance(PieBudgetContentProvider.accountsUri, "a1"), 0.001);
        assertEquals(49.8, balance(PieBudgetContentProvider.accountsUri, "a2"), 0.001);
        assertEquals(-0.3, balance(PieBudgetContentProvider.envelopesUri, "e1"), 0.001);

        // The only stored transaction is the one just saved, so the first row gives its id.
        Cursor transaction = activity.getContentResolver().query(PieBudgetContentProvider.transactionsUri, new String[]{"id"}, null, null, null);
        transaction.moveToFirst();
        String id = transaction.getString(0);
        transaction.close();
        Host.show(activity, DeleteTransactionDialog.newInstance(id)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.step();
        // Deleting the transaction adds each association amount back and removes the associations,
        // returning all three balances to where they started.
        assertEquals(100.0, balance(PieBudgetContentProvider.accountsUri, "a1"), 0.001);
        assertEquals(50.0, balance(PieBudgetContentProvider.accountsUri, "a2"), 0.001);
        assertEquals(0.0, balance(PieBudgetContentProvider.envelopesUri, "e1"), 0.001);
        assertEquals(0, Rows.count(PieBudgetContentProvider.transactionAssociationsUri));
    }

    @Test
    public void theAccountsScreenIncomeSavesAndWithoutAnEnvelopeSaysSo() throws Exception {
        activity.onNavigationDrawerItemSelected(1, "Accounts");
        Host.step();
        // The floating add button must carry a label tag from the button library.
        assertNotNull("the add menu's button has no label",
                activity.findViewById(R.id.fragment_accounts_fab_income_add).getTag(com.getbase.floatingactionbutton.R.id.fab_label));
        activity.findViewById(R.id.fragment_accounts_fab_income_add).performClick();
        Host.step();
        // The button shows the editor under the same "dialog" tag that open() uses.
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

        // Removing the only envelope leaves the income no envelope to go to.
        activity.getContentResolver().delete(Uri.parse(PieBudgetContentProvider.envelopesUri + "/e1"), null, null);
        activity.findViewById(R.id.fragment_accounts_fab_income_add).performClick();
        Host.step();
        EditTransactionFragment empty = (EditTransactionFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        Host.until(() -> empty.getDialog() != null && empty.firstLayout.getChildrenCount() > 0);
        // The extra step after the wait lets pending work run before the second side is read.
        Host.step();
        assertEquals(1, empty.firstLayout.getChildrenCount());
        assertEquals(activity.getString(R.string.text_no_envelopes),
                ((TextView) empty.secondLayout.findViewById(R.id.layout_transaction_associations_textview)).getText().toString());
        // With no envelope, the second side shows the no-envelopes text and the save button stays
        // disabled.
        assertFalse(((AlertDialog) empty.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    }

    /**
     * Returns a transaction's scheduled_date exactly as stored, which the test compares with UTC
     * text in yyyy-MM-dd HH:mm:ss form.
     */
    private String scheduledDate(String id) {
        Cursor cursor = activity.getContentResolver().query(Uri.parse(PieBudgetContentProvider.transactionsUri + "/" + id),
                new String[]{"Transactions.scheduled_date"}, null, null, null);
        assertTrue(cursor.moveToFirst());
        String date = cursor.getString(0);
        cursor.close();
        return date;
    }

    /**
     * Stores the user as a device account, then requests a sync on the app's provider authority;
     * the step lets the sync run before balances are read.
     */
    private void sync(User user) throws Exception {
        AccountAuthenticator.saveUserAccount(activity, user);
        ContentResolver.requestSync(AccountAuthenticator.getAccountByUserId(activity, user.getId()), "com.ixtazo.piebudget.contentprovider", new Bundle());
        Host.step();
    }

    @Test
    public void aSubscribersRecurringPaymentIsRunByTheServerOnEachDevice() throws Exception {
        // The same server user signs in twice, once for each device.
        User phone = TestServer.signUp(UUID.randomUUID() + "@example.org");
        User tablet = TestServer.signIn(phone.getEmail(), "secret1", null);
        // The subscription is set both on the server and in local preferences.
        TestServer.get().subscribe(phone.getEmail(), "2099-01-01 00:00:00");
        AppPreferences.setPremiumEndDate(activity, "2099-01-01 00:00:00");
        Rows.setUpUser(phone.getId(), phone.getEmail());
        AccountAuthenticator.saveUserAccount(activity, phone);
        Rows.insert(PieBudgetContentProvider.accountsUri, "id", "gym-a", "name", "Card", "balance", 100.0, "currency", "USD", "privacy", 0, "user_id", phone.getId());
        Rows.insert(PieBudgetContentProvider.envelopesUri, "id", "gym-e", "name", "Sport", "balance", 0.0, "budget", 50.0, "currency", "USD", "parent_id", phone.getId(), "parent_type", "user");
        // Create events are written by hand for the account and envelope inserted directly, in the
        // phone user's name.
        Rows.insert(PieBudgetContentProvider.eventsUri, "action", Event.ACTION_CREATE, "type", Event.TYPE_ACCOUNT, "type_id", "gym-a", "user_id", phone.getId());
        Rows.insert(PieBudgetContentProvider.eventsUri, "action", Event.ACTION_CREATE, "type", Event.TYPE_ENVELOPE, "type_id", "gym-e", "user_id", phone.getId());

        EditTransactionFragment editor = EditTransactionFragment.newAccountEnvelopePaymentInstance("gym-a", "gym-e", "USD");
        AlertDialog dialog = openRecurringPayment(editor, "Gym", "30.00");
        // Type spinner position 2 and the date below are set after the helper, replacing what it
        // left.
        editor.typeSpinner.setSelection(2);
        // due tomorrow, UTC as stored
        java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        java.util.Calendar date = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        date.add(java.util.Calendar.DAY_OF_YEAR, 1);
        // The date goes straight into the field as UTC text one day ahead, without using the
        // picker.
        editor.scheduledDate = utc.format(date.getTime());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the save's own upload: the template reaches the server, not yet due
        Host.step();
        // The save's upload alone moves nothing, because the template is not due yet.
        assertEquals(100.0, balance(PieBudgetContentProvider.accountsUri, "gym-a"), 0.001);

        // Moving the server clock two days ahead makes the payment due; it is moved back after the
        // sync so later requests see the normal time.
        TestServer.get().moveClock(2 * 24 * 3600 * 1000L);
        sync(phone);
        TestServer.get().moveClock(-2 * 24 * 3600 * 1000L);
        // The run takes 30 from the card: 100 - 30 = 70.
        assertEquals(70.0, balance(PieBudgetContentProvider.accountsUri, "gym-a"), 0.001);
        Cursor template = activity.getContentResolver().query(PieBudgetContentProvider.scheduledTransactionsUri,
                new String[]{"Transactions.id"}, null, null, null);
        assertTrue(template.moveToFirst());
        date.add(java.util.Calendar.MONTH, 1);
        // The template's next date is one month after the due day, in the same UTC text form.
        assertEquals(utc.format(date.getTime()), scheduledDate(template.getString(0)));
        template.close();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean posted = false;
        for (android.app.Notification notification : org.robolectric.Shadows.shadowOf(notifications).getAllNotifications()) {
            // posted becomes true if any notification's big text names the run, whatever the order
            // or number of notifications.
            posted |= "Payment Gym of 30.00 USD".equals(String.valueOf(notification.extras.getCharSequence(android.app.Notification.EXTRA_BIG_TEXT)));
        }
        assertTrue("the recurring notification was not posted", posted);

        // the user's other device, starting empty, gets the same run; an account arrives at 0 and
        // its transactions move it, the template's associations leaving it as it was
        PieBudgetContentProvider.clearAllData(activity);
        Rows.insert(PieBudgetContentProvider.usersUri, "id", tablet.getId(), "email", tablet.getEmail());
        sync(tablet);
        // The account arrives at 0 and the 30 payment brings it to -30; the template's own
        // associations leave the balance unchanged.
        assertEquals(-30.0, balance(PieBudgetContentProvider.accountsUri, "gym-a"), 0.001);
    }
}
