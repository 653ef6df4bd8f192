/*
 * Runs the main screen of the budget app: on launch it routes first-run and unfinished-setup users
 * to other activities, and otherwise builds the toolbar, ads, billing, network, Google Play
 * services and navigation drawer. Drawer selections swap a BaseSwitchableFragment into the content
 * frame of the support FragmentManager, or a SettingsFragment into the same frame of the framework
 * FragmentManager, and both are tagged "fragment". Intent extras naming an account, envelope or
 * transaction are held in fields until selectNavigationItem and the drawer callback consume them.
 * Menu actions lead to subscription and ad-removal purchases, promo codes, invitations and sign-in
 * or sign-out.
 */
package com.ixtazo.piebudget.view.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.ixtazo.piebudget.PieBudgetApplication;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.account.AccountAuthenticator;
import com.ixtazo.piebudget.contentprovider.PieBudgetContentProvider;
import com.ixtazo.piebudget.request.SignOutRequest;
import com.ixtazo.piebudget.service.RegistrationIntentService;
import com.ixtazo.piebudget.service.SpiceService;
import com.ixtazo.piebudget.helper.AnalyticsTracker;
import com.ixtazo.piebudget.helper.AppPreferences;
import com.ixtazo.piebudget.helper.billing.BillingHelper;
import com.ixtazo.piebudget.helper.billing.InventoryQueryListener;
import com.ixtazo.piebudget.helper.billing.Purchase;
import com.ixtazo.piebudget.helper.billing.PurchaseFlowListener;
import com.ixtazo.piebudget.view.accounts.AccountsFragment;
import com.ixtazo.piebudget.view.accounts.BaseSwitchableFragment;
import com.ixtazo.piebudget.view.accounts.BlogFragment;
import com.ixtazo.piebudget.view.accounts.EnvelopesFragment;
import com.ixtazo.piebudget.view.accounts.HouseFragment;
import com.ixtazo.piebudget.view.accounts.RestrictedHouseFragment;
import com.ixtazo.piebudget.view.accounts.IncomesFragment;
import com.ixtazo.piebudget.view.accounts.NavigationDrawerFragment;
import com.ixtazo.piebudget.view.accounts.NavigationDrawerCallbacks;
import com.ixtazo.piebudget.view.accounts.TransactionCallbacks;
import com.ixtazo.piebudget.view.accounts.PaymentsFragment;
import com.ixtazo.piebudget.view.accounts.RedeemPromoCodeDialogFragment;
import com.ixtazo.piebudget.view.accounts.SettingsFragment;
import com.ixtazo.piebudget.view.accounts.UserDetailFragment;
import com.ixtazo.piebudget.view.adapters.SubscriptionAdapter;
import com.octo.android.robospice.SpiceManager;

/**
 * Serves as its own Play services connection listener and as the callback target for the
 * navigation drawer and the content fragments, so these callbacks run on this activity's instance
 * state.
 */
public class MainActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, NavigationDrawerCallbacks, TransactionCallbacks {

    /**
     * Tag for the log lines written from this class.
     */
    static final String TAG = MainActivity.class.getSimpleName();

    // GoogleApiClient wraps our service connection to Google Play services and provides access
    // to the user's sign in state and Google's APIs.
    private GoogleApiClient apiClient;

    // Runs the network requests through SpiceService
    SpiceManager spiceManager;

    // This is set when an invitation comes in but GoogleApiClient is not yet connected.
    private Intent pendingInvitationIntent = null;

    /**
     * Found or created once in onCreate and used from onPostCreate on; it is null when onCreate
     * finished early.
     */
    private NavigationDrawerFragment navigationFragment;
    /**
     * Title of the current drawer section; saved in onSaveInstanceState and shown again when
     * onDetailClosed returns from a detail view.
     */
    private String fragmentTitle;
    /**
     * Target account from the launching intent; cleared after one tablet drawer selection opens
     * it, so later selections show the default list.
     */
    private String accountId;
    /**
     * 0 means no target; selectNavigationItem acts only on 1 and 2, and the tablet branches of the
     * drawer callback act on any non-zero value and then reset it to 0.
     */
    private int accountType;
    /**
     * Passed, together with the account or envelope id, to the fragment that opens a specific
     * target on tablets.
     */
    private String transactionId;
    /**
     * Target envelope from the launching intent, cleared like accountId once a tablet envelope
     * view opens it.
     */
    private String envelopeId;

    /**
     * Set by handleInvitation from the deep link and kept across recreation through the saved
     * state bundle.
     */
    boolean isInviteHouse;
    /**
     * Read from the "subscribe" extra; when true, onCreate opens the subscription dialog as soon
     * as the adapter has items.
     */
    boolean shouldSubscribe;

    /**
     * Built only when no subscription is active, and set to null in onDestroy after dispose, so
     * every use must check for null or run only when a subscription is inactive.
     */
    BillingHelper billingHelper;

    /**
     * Created together with billingHelper, so it is null whenever billingHelper is.
     */
    SubscriptionAdapter subscriptionsAdapter;

    /**
     * Holds the subscription grid dialog so code outside this method, such as the item click
     * listener, can reach it.
     */
    AlertDialog dialog;
    /**
     * Non-cancelable loading dialog shown by signOut while the sign-out request runs.
     */
    ProgressDialog progressDialog;
    /**
     * Null when onCreate finished early, which is why the lifecycle methods below check it.
     */
    private AdView adView;

    /**
     * Both listeners are built around this activity at construction, before onCreate has run.
     */
    InventoryQueryListener purchaseListener = new InventoryListener(this);

    PurchaseFlowListener removeAdsListener = new PurchaseFinishedListener(this);

    /**
     * Purchase flows started through billingHelper deliver their result here under the request
     * code they were launched with, such as 5000 for ad removal.
     */
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Pass on the activity result to the helper for handling; a result it takes goes no further
        if (billingHelper != null && billingHelper.handleActivityResult(requestCode, responseCode, intent)) {
            return;
        }
        super.onActivityResult(requestCode, responseCode, intent);
    }

    @Override
    public void onBackPressed() {
        // SettingsFragment lives in the framework FragmentManager, while every other section lives
        // in the support manager, so it has to be checked first; getContentFragment would not find
        // it.
        if (getFragmentManager().findFragmentByTag("fragment") instanceof SettingsFragment) {
            super.onBackPressed();
        } else {
            // While the fragment reports pending changes the press is swallowed, which leaves the
            // fragment to deal with those changes instead of the activity closing.
            BaseSwitchableFragment contentFragment = getContentFragment();
            if (!contentFragment.hasPendingChanges()) {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Exactly one of three paths runs: a first run wipes stored accounts and goes to sign-in,
        // an unfinished setup goes to SetupActivity, and only a fully set-up user gets the main
        // screen.
        boolean isFirstRun = AppPreferences.isFirstRun(getApplicationContext());
        boolean isSetUpDone = AppPreferences.isSetUp(getApplicationContext());
        // Calling finish inside onCreate makes Android go straight to onDestroy, skipping onStart,
        // onResume and onPause, so the fields left null here are never touched by those methods.
        if (isFirstRun) {
            AccountAuthenticator.removeAllAccounts(getApplicationContext());
            Intent signInIntent = new Intent(this, SignInActivity.class);
            startActivity(signInIntent);
            finish();
        } else if (!isSetUpDone) {
            Intent setupIntent = new Intent(this, SetupActivity.class);
            startActivity(setupIntent);
            finish();
        } else {

            Toolbar toolbar = (Toolbar) findViewById(R.id.activity_main_toolbar);
            setSupportActionBar(toolbar);

            // Ads are hidden for users with an active subscription or the ads-free flag, and
            // loaded for everyone else.
            adView = (AdView) findViewById(R.id.activity_main_adview);
            if (PieBudgetApplication.isSubscriptionActive(getApplicationContext()) || AppPreferences.isAdsFree(getApplicationContext())) {
                adView.setVisibility(View.GONE);
            } else {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }

            // Billing is only set up for users without a subscription; the remove-ads and
            // subscribe actions in the menu depend on this helper existing.
            if (!PieBudgetApplication.isSubscriptionActive(getApplicationContext())) {
                subscriptionsAdapter = new SubscriptionAdapter(getApplicationContext());
                billingHelper = new BillingHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
                billingHelper.setLogEnabled(false);
                billingHelper.startSetup(new MainBillingSetupListener(this));
            }

            // Network requests go through SpiceService; the manager is started in onStart and told
            // to stop in onStop.
            spiceManager = new SpiceManager(SpiceService.class);

            // The client asks for App Invites and Google+ with the profile and email scopes;
            // connect and disconnect follow onStart and onStop.
            apiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                    .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                    .addApi(AppInvite.API)
                    .addApi(Plus.API)
                    .addScope(Plus.SCOPE_PLUS_PROFILE)
                    .addScope(new Scope(Scopes.EMAIL))
                    .build();

            // Intent extras are read only on a fresh start; after recreation the deep-link fields
            // stay at their defaults and only the title and invite flag come back from the bundle.
            if (savedInstanceState == null) {
                Intent intent = getIntent();
                // An App Invite referral takes priority, and in that case the account, envelope
                // and subscribe extras are not read.
                if (AppInviteReferral.hasReferral(intent)) {
                    handleInvitation(intent);
                } else {
                    accountId = intent.getStringExtra("account_id");
                    envelopeId = intent.getStringExtra("envelope_id");
                    accountType = intent.getIntExtra("account_type", 0);
                    shouldSubscribe = intent.getBooleanExtra("subscribe", false);
                    transactionId = intent.getStringExtra("transaction_id");

                    // Billing setup is asynchronous, so at this point the adapter may still be
                    // empty and the dialog is then simply not shown.
                    if (shouldSubscribe && subscriptionsAdapter != null && !subscriptionsAdapter.isEmpty()) {
                        showSubscriptionsDialog();
                    }
                }
            } else {
                // Keys must match those written in onSaveInstanceState.
                fragmentTitle = savedInstanceState.getString("fragment_title");
                isInviteHouse = savedInstanceState.getBoolean("is_invite_house");

                assert getSupportActionBar() != null;
                getSupportActionBar().setTitle(fragmentTitle);
                // The support manager recreates the content fragment as a new instance, so the
                // listener set in onNavigationDrawerItemSelected has to be attached again;
                // SettingsFragment is skipped because it is not a BaseSwitchableFragment.
                if (!(getFragmentManager()
                        .findFragmentByTag("fragment") instanceof SettingsFragment)) {

                    getContentFragment().setListener(this);
                }
            }

            // The drawer fragment is added only if the container is empty; after recreation the
            // FragmentManager has already restored it, and adding another would stack two drawers.
            if (getSupportFragmentManager().findFragmentById(R.id.activity_main_framelayout_navigation_drawer) == null) {
                navigationFragment = new NavigationDrawerFragment();
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.activity_main_framelayout_navigation_drawer, navigationFragment)
                        .commit();
            } else {
                navigationFragment = (NavigationDrawerFragment)
                        getSupportFragmentManager().findFragmentById(R.id.activity_main_framelayout_navigation_drawer);
            }

            try {
                // A NameNotFoundException cannot normally occur for the app's own package; if it
                // does, the prompt is skipped.
                long firstInstallTime = getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
                long systemTime = System.currentTimeMillis();
                // The rate flag is set as soon as the snackbar appears, so the prompt shows once
                // whether or not the user taps the action.
                if (!AppPreferences.isRate(getApplicationContext())) {
                    // Ask for feedback once, ten days after installation
                    if (systemTime > (firstInstallTime + 864000000L)) {
                        Snackbar.make(findViewById(R.id.activity_main_framelayout_content), R.string.text_feedback, Snackbar.LENGTH_LONG)
                                .setAction(R.string.text_rate, new RateAppClickListener(this))
                                .show();
                        AppPreferences.setRate(getApplicationContext(), true);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Opening the main screen clears all stored notifications; onNewIntent does the same
            // for relaunches of an existing instance.
            getContentResolver()
                    .delete(PieBudgetContentProvider.notificationsUri, null, null);

            // The registration service starts only for signed-in users whose registration flag is
            // not yet set, so a sign-out, which resets that flag, makes the next signed-in session
            // register again.
            if (PieBudgetApplication.isSignedIn(getApplicationContext())) {
                if (!AppPreferences.isGcmRegistration(getApplicationContext()))
                {
                    Intent intent = new Intent(this, RegistrationIntentService.class);
                    intent.putExtra("refresh_token", true);
                    startService(intent);
                }
            }
            AnalyticsTracker.trackScreen("Main Screen");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);

        // Signed-in users see promo codes, subscribe only while unsubscribed, and a sign-out
        // title; guests get the sign-in title and neither purchase-related item.
        MenuItem action_redeem_promo_code = menu.findItem(R.id.activity_main_action_redeem_promo_code);
        MenuItem action_remove_ads = menu.findItem(R.id.activity_main_action_remove_ads);
        MenuItem action_subscribe = menu.findItem(R.id.activity_main_action_subscribe);
        MenuItem action_sign_in = menu.findItem(R.id.activity_main_action_sign_in);
        assert action_subscribe != null;
        assert action_sign_in != null;

        if (PieBudgetApplication.isSignedIn(getApplicationContext())) {
            action_redeem_promo_code.setVisible(true);
            if (PieBudgetApplication.isSubscriptionActive(getApplicationContext())) {
                action_subscribe.setVisible(false);
            } else {
                action_subscribe.setVisible(true);
            }
            action_sign_in.setTitle(R.string.action_sign_out);
        } else {
            action_redeem_promo_code.setVisible(false);
            action_subscribe.setVisible(false);
            action_sign_in.setTitle(R.string.action_sign_in);
        }
        // Remove-ads follows the same rule as the banner in onCreate, so it is visible only when
        // billingHelper was built there.
        if (PieBudgetApplication.isSubscriptionActive(getApplicationContext()) || AppPreferences.isAdsFree(getApplicationContext())) {
            action_remove_ads.setVisible(false);
        } else {
            action_remove_ads.setVisible(true);
        }

        // Binds the toolbar search view to the searchable configuration declared for this
        // activity, so submitted queries go to that configuration's target.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        MenuItem searchItem = menu.findItem(R.id.activity_main_action_search);
        assert searchItem != null;
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        assert searchView != null;
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Billing is released and set to null so later checks see it as gone; the ad view is destroyed
     * only if onCreate reached its setup.
     */
    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        if (billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }
        super.onDestroy();
    }

    /**
     * A notification or deep link reaching an existing instance lands here instead of onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The menu is rebuilt in case the sign-in or subscription state changed while the activity
        // was in the background.
        supportInvalidateOptionsMenu();

        getContentResolver()
                .delete(PieBudgetContentProvider.notificationsUri, null, null);

        // Unlike onCreate, the extras are taken without a referral check and the "subscribe" extra
        // is not read.
        accountId = intent.getStringExtra("account_id");
        envelopeId = intent.getStringExtra("envelope_id");
        accountType = intent.getIntExtra("account_type", 0);
        transactionId = intent.getStringExtra("transaction_id");

        // With the drawer already set up, the new target can be selected immediately.
        selectNavigationItem();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // When the content fragment does not allow going back, hasPendingChanges is called for
            // its own handling, its result is ignored and the click is consumed; returning false
            // leaves the click unconsumed.
            case android.R.id.home:
                if (!(getFragmentManager().findFragmentByTag("fragment") instanceof SettingsFragment)) {
                    BaseSwitchableFragment fragment = getContentFragment();
                    if (!fragment.allowsBackNavigation()) {
                        fragment.hasPendingChanges();
                        return true;
                    }
                }
                return false;
            case R.id.activity_main_action_subscribe:
                AnalyticsTracker.trackEvent("Main Screen", "UX", "Subscribe");
                showSubscriptionsDialog();
                return true;
            case R.id.activity_main_action_remove_ads:
                AnalyticsTracker.trackEvent("Main Screen", "UX", "Remove Ads");
                // 5000 is the request code the result returns under in onActivityResult, and the
                // empty payload passes isValidPurchase because the check accepts any "inapp" item.
                billingHelper.launchPurchaseFlow(this, "iap_remove_ads", 5000, removeAdsListener, "");
                return true;
            case R.id.activity_main_action_redeem_promo_code:
                RedeemPromoCodeDialogFragment.newInstance().show(getSupportFragmentManager(), "dialog");
                return true;
            case R.id.activity_main_action_sign_in:
                // The user id becomes a path segment, for example a user id of 42 queries
                // userEventsUri + "/42" for that user's event rows.
                Uri eventUri = Uri.parse(PieBudgetContentProvider.userEventsUri + "/" + AppPreferences.getUserId(getApplicationContext()));
                Cursor eventCursor = getContentResolver().query(eventUri, null, null, null, null);
                // Four outcomes: signed in with event rows shows a toast for subscribers or a
                // sign-out/subscribe dialog otherwise; signed in without rows signs out at once; a
                // guest with rows gets a confirmation dialog; a guest without rows goes to
                // SignInActivity.
                if (PieBudgetApplication.isSignedIn(getApplicationContext())) {
                    if (eventCursor.getCount() > 0) {
                        if (PieBudgetApplication.isSubscriptionActive(getApplicationContext())) {
                            AnalyticsTracker.trackEvent("Main Screen", "UX", "Sign Out Sync Not Ready");
                            Toast.makeText(getApplicationContext(), getString(R.string.toast_sync_not_ready), Toast.LENGTH_LONG).show();
                        } else {
                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                            alertBuilder.setTitle(getString(R.string.title_dialog_sign_out));
                            alertBuilder.setMessage(getString(R.string.title_dialog_sign_out_text));
                            alertBuilder.setPositiveButton(getString(R.string.action_sign_out), new SignOutClickListener(this));
                            alertBuilder.setNeutralButton(getString(R.string.action_subscribe), new SubscribeClickListener(this));
                            alertBuilder.setNegativeButton(getString(R.string.text_cancel), null);
                            alertBuilder.show();
                        }
                        // Branches that return early close the cursor first; the remaining
                        // branches close it below.
                        eventCursor.close();
                        return super.onOptionsItemSelected(item);
                    } else {
                        AnalyticsTracker.trackEvent("Main Screen", "UX", "Sign Out");
                        signOut();
                    }
                } else {
                    if (eventCursor.getCount() > 0) {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                        alertBuilder.setTitle(getString(R.string.title_activity_sign_in));
                        alertBuilder.setMessage(getString(R.string.title_dialog_sign_in_text));
                        alertBuilder.setPositiveButton(getString(R.string.text_ok), new MainSignInClickListener(this));
                        alertBuilder.setNegativeButton(getString(R.string.text_cancel), null);
                        alertBuilder.show();
                        eventCursor.close();
                        return super.onOptionsItemSelected(item);
                    } else {
                        // The "manual_action" extra marks this sign-in as started from the menu
                        // rather than from the first-run path in onCreate.
                        Intent signInIntent = new Intent(this, SignInActivity.class);
                        signInIntent.putExtra("manual_action", true);
                        startActivity(signInIntent);
                    }
                }
                eventCursor.close();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * Runs after onCreate has finished building the views, so the drawer can be attached to the
     * DrawerLayout and the deep-link target selected.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        navigationFragment.setUp(R.id.activity_main_framelayout_navigation_drawer, (DrawerLayout) findViewById(R.id.activity_main_drawer_layout));

        // Selecting an item here leads to onNavigationDrawerItemSelected for the target taken from
        // the launching intent.
        selectNavigationItem();

        assert getSupportActionBar() != null;
        // Indexes 2, 4 and 8 get a flat toolbar, matching the positions that do the same in
        // onNavigationDrawerItemSelected.
        switch (navigationFragment.getSelectedItemIndex()) {
            case 2:
            case 4:
            case 8:
                getSupportActionBar().setElevation(0);
                break;
            default:
                getSupportActionBar().setElevation(24);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Only the title and invite flag are saved; the deep-link fields are not, which matches
     * onCreate reading extras only on a fresh start.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("fragment_title", fragmentTitle);
        outState.putBoolean("is_invite_house", isInviteHouse);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with shouldStop in onStop, so requests are tied to the visible lifetime of the
        // activity.
        spiceManager.start(this);

        // Connect to Google Play services
        if (!apiClient.isConnected()) {
            apiClient.connect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        spiceManager.shouldStop();

        // Disconnect from Google Play services
        if (apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    /**
     * Undoes onDetailOpened: the drawer indicator comes back and the title returns to the current
     * section's name.
     */
    @Override
    public void onDetailClosed() {
        navigationFragment.enableDrawerIndicator();
        assert getSupportActionBar() != null;
        getSupportActionBar().setTitle(fragmentTitle);
    }

    /**
     * Reconnects right away whenever the connection is suspended.
     */
    @Override
    public void onConnectionSuspended(int i) {
        apiClient.connect();
    }

    /**
     * Positions map to sections; position 10 opens settings through the framework manager, and any
     * position not listed leaves the content unchanged while still updating the title.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position, String title) {
        // A visible SettingsFragment has to be removed from the framework manager first, or it
        // would stay on top of the support fragment placed in the same container.
        if (getFragmentManager().findFragmentByTag("fragment") instanceof SettingsFragment) {
            getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("fragment")).commit();
        }

        // Positions 5 to 8 need a session; without one they show RestrictedHouseFragment instead.
        BaseSwitchableFragment fragment = null;
        switch (position) {
            case 0:
                fragment = UserDetailFragment.newInstance();
                break;

            case 9:
                fragment = BlogFragment.newInstance();
                break;

            case 2:
                fragment = IncomesFragment.newInstance();
                break;

            case 5:
                if (PieBudgetApplication.hasSession(getApplicationContext())) {
                    fragment = HouseFragment.newInstance();
                } else {
                    fragment = RestrictedHouseFragment.newInstance();
                }
                break;

            case 8:
                if (PieBudgetApplication.hasSession(getApplicationContext())) {
                    fragment = PaymentsFragment.newHousePaymentsInstance();
                } else {
                    fragment = RestrictedHouseFragment.newInstance();
                }
                break;

            case 1:
                // On tablets a pending target opens directly, for example accountType 2 with
                // accountId set opens that account and transaction in the summary; the id and type
                // are then cleared so the next visit shows the plain summary.
                if (accountType != 0 && PieBudgetApplication.isTablet(getApplicationContext())) {
                    fragment = AccountsFragment.newSummaryInstanceFor(accountId, transactionId);
                    accountId = null;
                    accountType = 0;
                } else {
                    fragment = AccountsFragment.newSummaryInstance();
                }
                break;
            case 3:
                if (accountType != 0 && PieBudgetApplication.isTablet(getApplicationContext())) {
                    fragment = EnvelopesFragment.newEnvelopeInstance(envelopeId, transactionId);
                    envelopeId = null;
                    accountType = 0;
                } else {
                    fragment = EnvelopesFragment.newPersonalInstance();
                }
                break;
            case 4:
                fragment = PaymentsFragment.newPersonalPaymentsInstance();
                break;
            case 6:
                if (PieBudgetApplication.hasSession(getApplicationContext())) {
                    if (accountType != 0 && PieBudgetApplication.isTablet(getApplicationContext())) {
                        fragment = AccountsFragment.newAccountsListInstanceFor(accountId, transactionId);
                        accountId = null;
                        accountType = 0;
                    } else {
                        fragment = AccountsFragment.newAccountsListInstance();
                    }
                } else {
                    fragment = RestrictedHouseFragment.newInstance();
                }
                break;
            case 7:
                if (PieBudgetApplication.hasSession(getApplicationContext())) {
                    if (accountType != 0 && PieBudgetApplication.isTablet(getApplicationContext())) {
                        fragment = EnvelopesFragment.newHouseInstanceFor(envelopeId, transactionId);
                        envelopeId = null;
                        accountType = 0;
                    } else {
                        fragment = EnvelopesFragment.newHouseInstance();
                    }
                } else {
                    fragment = RestrictedHouseFragment.newInstance();
                }

                break;

            case 10:
                // Settings is not a BaseSwitchableFragment, so the support content fragment is
                // removed and settings is added through the framework manager under the same tag;
                // fragment stays null and the block below is skipped.
                getSupportFragmentManager().beginTransaction().remove(getContentFragment()).commit();

                SettingsFragment settingsFragment = new SettingsFragment();
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.activity_main_framelayout_content, settingsFragment, "fragment")
                        .commit();
                break;
        }
        if (fragment != null) {
            assert getSupportActionBar() != null;
            // Incomes, personal payments and house payments get a flat toolbar; all other sections
            // use elevation 24.
            if (position == 2 || position == 4 || position == 8) {
                getSupportActionBar().setElevation(0);
            } else {
                getSupportActionBar().setElevation(24);
            }

            // The listener is set before the fragment is committed so its callbacks reach this
            // activity.
            fragment.setListener(this);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.activity_main_framelayout_content, fragment, "fragment")
                    .commit();
        }

        // The title is saved for onSaveInstanceState and onDetailClosed as well as shown now.
        fragmentTitle = title;
        assert getSupportActionBar() != null;
        getSupportActionBar().setTitle(fragmentTitle);
    }

    /**
     * Completes an invitation that arrived before the client was connected, then clears it so it
     * is only handled once.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        if (pendingInvitationIntent != null) {
            acceptInvitation(pendingInvitationIntent);
            pendingInvitationIntent = null;
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * A detail view replaces the drawer indicator and shows its own title until onDetailClosed.
     */
    @Override
    public void onDetailOpened(String title) {
        navigationFragment.disableDrawerIndicator();
        assert getSupportActionBar() != null;
        getSupportActionBar().setTitle(title);
    }

    /**
     * Shows a dialog or toast for the invitation type, then reports the invitation to Play
     * services, or keeps the intent for onConnected when the client is not connected yet.
     */
    private void handleInvitation(Intent intent) {
        // Extract information from the intent
        if (AppInviteReferral.hasReferral(intent)) {
            // The invitation id is passed to the dialog's OK listener so that choice can act on
            // this invitation.
            String invitationId = AppInviteReferral.getInvitationId(intent);
            // The deep link decides the invitation type; a link matching neither known URL shows
            // no dialog but is still passed on to acceptInvitation.
            String titleType = AppInviteReferral.getDeepLink(intent);

            // House invitations are refused with a toast when the user already has a house id;
            // otherwise the dialog text changes with the sign-in state.
            if (titleType.equals(PieBudgetApplication.inviteHouseUrl)) {
                isInviteHouse = true;

                if (AppPreferences.getHouseId(getApplicationContext()) != null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.toast_invite_house_user), Toast.LENGTH_LONG).show();
                } else {
                    String dialogTitle = getString(R.string.title_dialog_invitation_house_text);

                    if (PieBudgetApplication.isSignedIn(getApplicationContext())) {
                        dialogTitle = getString(R.string.title_dialog_invitation_house_text_signed_in);
                    }

                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);

                    alertBuilder.setTitle(getString(R.string.title_dialog_invitation_house));
                    alertBuilder.setMessage(dialogTitle);

                    alertBuilder.setPositiveButton(getString(R.string.text_ok), new HouseInviteClickListener(this, invitationId));
                    alertBuilder.setNegativeButton(getString(R.string.text_cancel), null);
                    alertBuilder.setCancelable(false);
                    alertBuilder.show();
                }
            } else if (titleType.equals(PieBudgetApplication.inviteAppUrl)) {
                // App invitations only matter to users without a subscription; subscribers just
                // get a toast.
                isInviteHouse = false;

                if (PieBudgetApplication.isSubscriptionActive(getApplicationContext())) {
                    Toast.makeText(getApplicationContext(), getString(R.string.toast_invite_app_subscribed), Toast.LENGTH_LONG).show();
                } else {
                    String dialogTitle = null;

                    if (!PieBudgetApplication.isSignedIn(getApplicationContext())) {
                        dialogTitle = getString(R.string.title_dialog_invitation_app_text);
                    } else if (!PieBudgetApplication.isSubscriptionActive(getApplicationContext())){
                        dialogTitle = getString(R.string.title_dialog_invitation_app_text_signed_in);
                    }

                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);

                    alertBuilder.setTitle(getString(R.string.title_dialog_invitation_app));
                    alertBuilder.setMessage(dialogTitle);

                    alertBuilder.setPositiveButton(getString(R.string.text_ok), new AppInviteClickListener(this, invitationId));
                    alertBuilder.setNegativeButton(getString(R.string.text_cancel), null);
                    alertBuilder.setCancelable(false);
                    alertBuilder.show();
                }
            }

            // The invitation is reported whether or not the user later picks OK in the dialog,
            // since this runs right after the dialog is shown.
            if (apiClient.isConnected()) {
                acceptInvitation(intent);
            } else {
                Log.w(TAG, "GoogleAPIClient not connected, can't update invitation.");
                pendingInvitationIntent = intent;
            }
        }
    }

    /**
     * In-app items are always accepted; any other type, such as a subscription, must carry the
     * current user id as its developer payload.
     */
    boolean isValidPurchase(Purchase purchase) {
        return purchase.getItemType().equals("inapp") || purchase.getDeveloperPayload().equals(AppPreferences.getUserId(getApplicationContext()));
    }

    /**
     * An install that came through the Play Store is recorded first; the conversion is always
     * recorded.
     */
    private void acceptInvitation(Intent intent) {
        String invitationId = AppInviteReferral.getInvitationId(intent);
        if (AppInviteReferral.isOpenedFromPlayStore(intent)) {
            AppInvite.AppInviteApi.updateInvitationOnInstall(apiClient, invitationId);
        }

        AppInvite.AppInviteApi.convertInvitation(apiClient, invitationId);
    }

    /**
     * Looks only in the support manager, so it returns null while SettingsFragment is showing;
     * callers check for settings first.
     */
    private BaseSwitchableFragment getContentFragment() {
        return (BaseSwitchableFragment) getSupportFragmentManager().findFragmentByTag("fragment");
    }

    /**
     * Only accountType 1 and 2 select anything; with the offset described below, selectItem(2)
     * reaches case 1 (summary), 7 reaches case 6, 4 reaches case 3 and 8 reaches case 7.
     */
    private void selectNavigationItem() {
        // selectItem takes list positions, one past the drawer item because of the header row.
        if (accountId != null) {
            // An account target takes priority over an envelope target when both extras are
            // present.
            if (accountType == 2) {
                navigationFragment.selectItem(2);
            } else if (accountType == 1) {
                navigationFragment.selectItem(7);
            }
        } else if (envelopeId != null) {
            if (accountType == 2) {
                navigationFragment.selectItem(4);
            } else if (accountType == 1) {
                navigationFragment.selectItem(8);
            }
        }
    }

    /**
     * The dialog cannot be dismissed by the user, so it stays up until code holding this activity
     * dismisses it.
     */
    final void signOut() {
        String authToken = AppPreferences.getAuthToken(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getText(R.string.text_loading));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The request is keyed "sign_out" with a cache duration of -1, and SignOutCallback
        // receives this activity to continue from the result.
        spiceManager.execute(new SignOutRequest(authToken), "sign_out", -1L, new SignOutCallback(this));

    }

    /**
     * Must only run when billingHelper and subscriptionsAdapter exist, that is while no
     * subscription is active.
     */
    final void showSubscriptionsDialog() {
        // An unsupported device gets an error log and toast; the dialog below still depends only
        // on whether the adapter has items.
        if (!billingHelper.subscriptionsSupported()) {
            Log.e(TAG, "Subscriptions not supported on your device yet.");
            Toast.makeText(this, getString(R.string.toast_iab_error_subscription), Toast.LENGTH_LONG).show();
        }
        if (!subscriptionsAdapter.isEmpty()) {
            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.layout_dialog_subscriptions, null);

            TextView textView = (TextView) layout.findViewById(R.id.dialog_subscriptions_textview_title);
            textView.setText(R.string.title_dialog_subscriptions);

            GridView gridView = (GridView) layout.findViewById(R.id.dialog_subscriptions_gridview);
            gridView.setAdapter(subscriptionsAdapter);

            // Tapping a plan is handled by a listener holding this activity, which can reach the
            // dialog through its field.
            gridView.setOnItemClickListener(new SubscriptionItemClickListener(this));

            dialog = new AlertDialog.Builder(this)
                    .setView(layout)
                    .setNegativeButton(R.string.text_cancel, null)
                    .show();
        }
    }

    /**
     * Clears every stored trace of the user, then restarts at sign-in with the first-run flags
     * set, so the next onCreate takes the first-run path and removes all accounts again.
     */
    public void signOutUser() {
        // The account is looked up by the stored user id, so this must run before the preferences
        // are cleared below.
        AccountAuthenticator.removeAccountByUserId(getApplicationContext(), AppPreferences.getUserId(getApplicationContext()));

        PieBudgetContentProvider.clearAllData(getApplicationContext());

        // The Google default account is cleared only while connected, and the client is then
        // disconnected.
        if (apiClient.isConnected()) {
            Plus.AccountApi.clearDefaultAccount(apiClient);
            apiClient.disconnect();
        }

        // The Facebook SDK is initialised before its login manager is used, since this path can
        // run without any earlier Facebook setup in this activity.
        FacebookSdk.sdkInitialize(getApplicationContext());
        LoginManager.getInstance().logOut();

        spiceManager.removeAllDataFromCache();

        // After the full clear, currency is set back to "USD" and the auth, user and house ids to
        // null.
        AppPreferences.clear(getApplicationContext());
        AppPreferences.setCurrency(getApplicationContext(), "USD");
        AppPreferences.setAuthToken(getApplicationContext(), null);
        AppPreferences.setUserId(getApplicationContext(), null);
        AppPreferences.setHouseId(getApplicationContext(), null);
        // First-run true and setup false send the next launch of MainActivity through sign-in, and
        // the GCM flag reset makes registration run again after the next sign-in.
        AppPreferences.setFirstRun(getApplicationContext(), true);
        AppPreferences.setSetUp(getApplicationContext(), false);
        AppPreferences.setGcmRegistration(getApplicationContext(), false);
        // The activity finishes after starting sign-in, so Back cannot return to the signed-out
        // main screen.
        Intent intent = new Intent(this, SignInActivity.class);
        startActivity(intent);
        finish();
    }
}
