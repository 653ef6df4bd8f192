/*
 * Covers in-app billing, subscriptions, ads and promo codes of the main screen under Robolectric,
 * against a replacement server. setUp signs up a fresh user and stores only its token, with no
 * device account. start launches MainActivity and waits until the subscription adapter holds four
 * products. Owned purchases are added through BillingHelper before launch and cleared in tearDown.
 * The tests judge each outcome through ad visibility, AppPreferences flags,
 * PieBudgetApplication.isSubscriptionActive and toasts.
 */
package com.ixtazo.piebudget.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.GridView;

import com.ixtazo.piebudget.Host;
import com.ixtazo.piebudget.PieBudgetApplication;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.Rows;
import com.ixtazo.piebudget.account.AccountAuthenticator;
import com.ixtazo.piebudget.contentprovider.PieBudgetContentProvider;
import com.ixtazo.piebudget.helper.ApiClient;
import com.ixtazo.piebudget.helper.AppPreferences;
import com.ixtazo.piebudget.helper.billing.BillingHelper;
import com.ixtazo.piebudget.helper.billing.Purchase;
import com.ixtazo.piebudget.model.User;
import com.ixtazo.piebudget.server.ReplacementServer;
import com.ixtazo.piebudget.server.TestServer;
import com.ixtazo.piebudget.view.accounts.CancelSubscriptionDialogFragment;
import com.ixtazo.piebudget.view.accounts.RedeemPromoCodeDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {
    /**
     * Lets tests grant a subscription directly on the server.
     */
    private ReplacementServer server;
    private Context context;
    private User user;

    @Before
    public void setUp() throws Exception {
        server = Host.start();
        context = RuntimeEnvironment.getApplication();
        user = TestServer.signUp(UUID.randomUUID() + "@example.org");
        Rows.setUpUser(user.getId(), user.getEmail());
        AppPreferences.setAuthToken(context, user.getAuthToken());
    }

    @After
    public void tearDown() {
        Host.closeAll();
        // Owned purchases are held by BillingHelper, not by the activity. Without clearing them
        // here, the next test would start already owning them.
        BillingHelper.clearOwnedPurchases();
    }

    private MainActivity start() throws Exception {
        MainActivity activity = (MainActivity) Host.launch(MainActivity.class, null);
        // The four products must be loaded first, because the subscribe dialog's grid is expected
        // to show the same count.
        Host.until(() -> activity.subscriptionsAdapter.getCount() == 4);
        return activity;
    }

    @Test
    public void subscribingAndRemovingAdsEndUnpaid() throws Exception {
        MainActivity activity = start();
        // A free user sees the ad view.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_main_adview).getVisibility());
        shadowOf(activity).clickMenuItem(R.id.activity_main_action_subscribe);
        GridView grid = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.dialog_subscriptions_gridview);
        assertEquals(4, grid.getAdapter().getCount());
        // Picking the first product is expected to end in the purchase error toast in this
        // environment, leaving no active subscription.
        grid.performItemClick(null, 0, 0);
        String failed = activity.getString(R.string.toast_iab_error_purchase);
        Host.until(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(PieBudgetApplication.isSubscriptionActive(activity));

        // Resets the toast so the remove-ads action must produce the same error text again on its
        // own.
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.activity_main_action_remove_ads);
        Host.until(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppPreferences.isAdsFree(activity));
    }

    @Test
    public void ownedPurchasesAreRestoredAtStart() throws Exception {
        // Owns a remove-ads purchase and a monthly subscription that carries this user's id.
        BillingHelper.addOwnedPurchase(new Purchase("inapp", "iap_remove_ads", "order-1", "token-1", "sig", "", 0));
        BillingHelper.addOwnedPurchase(new Purchase("subs", "subscription_monthly", "order-2", "token-2", "sig", user.getId(), 0));
        start();
        // The remove-ads purchase is honored locally even though the server plays no part in it.
        assertTrue(AppPreferences.isAdsFree(context));
        // the replacement server can't verify a store purchase, so no subscription is made
        String refused = context.getString(R.string.toast_iab_error_purchase_server);
        Host.until(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(PieBudgetApplication.isSubscriptionActive(context));
        // Closing and launching again shows that the ad-free flag persists, because the second
        // start hides the ad view.
        Host.closeAll();
        assertEquals(View.GONE, start().findViewById(R.id.activity_main_adview).getVisibility());
    }

    @Test
    public void cancelSubscriptionReachesTheServer() throws Exception {
        // Subscribed both on the server and locally with a far-future end date, so the ad view is
        // already hidden at launch.
        server.subscribe(user.getEmail(), "2099-01-01 00:00:00");
        AppPreferences.setPremiumEndDate(context, "2099-01-01 00:00:00");
        MainActivity activity = (MainActivity) Host.launch(MainActivity.class, null);
        assertEquals(View.GONE, activity.findViewById(R.id.activity_main_adview).getVisibility());
        Host.show(activity, CancelSubscriptionDialogFragment.newInstance()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String done = activity.getString(R.string.toast_cancel_subscription_success);
        Host.until(() -> done.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Adds an account through the floating button and the edit dialog tagged "dialog". Each step
     * lets the dialog appear, and then lets the save finish.
     */
    private void addAccount(MainActivity activity, String name) throws Exception {
        activity.findViewById(R.id.fragment_accounts_fab_account_add).performClick();
        Host.step();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.fragment_edit_account_edittext_name)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.step();
    }

    @Test
    public void aSubscribersNewAccountIsUploadedWhileAFreeUsersStaysQueued() throws Exception {
        // Unlike the other tests in this class, this one saves a device account as well as the
        // token.
        AccountAuthenticator.saveUserAccount(context, user);
        MainActivity activity = (MainActivity) Host.launch(MainActivity.class, null);
        activity.onNavigationDrawerItemSelected(1, "Accounts");
        Host.step();
        Uri queue = Uri.parse(PieBudgetContentProvider.userEventsUri + "/" + user.getId());
        addAccount(activity, "Cash");
        // A free user's new account stays queued as one user event.
        assertEquals(1, Rows.count(queue));

        server.subscribe(user.getEmail(), "2099-01-01 00:00:00");
        AppPreferences.setPremiumEndDate(context, "2099-01-01 00:00:00");
        addAccount(activity, "Bank");
        // After subscribing, the next add is expected to empty the queue, including the earlier
        // event, so the server holds both accounts.
        assertEquals(0, Rows.count(queue));
        assertEquals(2, ApiClient.getInitializer(user.getAuthToken()).getAccounts().size());
    }

    @Test
    public void promoCodesOfTheWrongLengthOrUnknownAreRefused() throws Exception {
        MainActivity activity = (MainActivity) Host.launch(MainActivity.class, null);
        AlertDialog dialog = Host.show(activity, RedeemPromoCodeDialogFragment.newInstance());
        com.andreabaccega.widget.FormEditText field = dialog.findViewById(R.id.fragment_redeem_promo_code_edittext_promo_code);
        field.setText("ABC");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A three-letter code is rejected by the field's length check, and no toast appears.
        assertEquals(activity.getString(R.string.toast_promo_code_length), field.getError().toString());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Five letters pass the length check, but the server does not know the code, so the
        // refusal toast is expected.
        field.setText("ABCDE");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String refused = activity.getString(R.string.toast_redeem_promo_code_error);
        Host.until(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(PieBudgetApplication.isSubscriptionActive(activity));
    }
}
