/*
 * Keeps the app's settings and session values as typed key/value pairs in one SharedPreferences
 * file, named from the package name plus "_preferences". Every getter and setter is a static
 * synchronized method, so calls from different threads of one process run one at a time on the
 * class lock. Each call opens the file in multi-process mode. Writes go through an Editor
 * committed with apply(), which updates the in-memory copy at once and writes to disk later. Reads
 * fall back to a fixed default when a key was never written or has been removed.
 */
package com.ixtazo.piebudget.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds no instance state; all access goes through the static methods below, each naming one of
 * these key constants.
 */
public class AppPreferences {
    /**
     * Each string is the key on disk, so renaming a value loses access to data already saved under
     * the old key.
     */
    private static final String AUTH_TOKEN = "auth_token";
    private static final String CURRENCY = "currency";
    private static final String USER_ID = "user_id";
    private static final String HOUSE_ID = "house_id";
    private static final String PREMIUM_END_DATE = "premium_end_date";
    private static final String GCM_REGISTRATION = "gcm_registration";
    private static final String FIRST_RUN = "first_run";

    private static final String RATE = "rate";
    private static final String SET_UP = "set_up";
    private static final String ANALYTICS = "analytics";

    private static final String VIEWED_TRANSACTIONS_COUNT = "viewed_transactions_count";
    private static final String INVITES_COUNT = "invites_count";

    private static final String PROMO_CODE = "promo_code";

    private static final String SUBSCRIPTION_NAME = "subscription_name";

    private static final String ADS_FREE = "ads_free";

    /**
     * Returns null when no token is stored, including after clearAuthToken or clear.
     */
    public static synchronized String getAuthToken(Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences(
                        getPreferencesName(context),
                        Context.MODE_MULTI_PROCESS);
        String authToken = preferences.getString(AppPreferences.AUTH_TOKEN, null);
        return authToken;
    }

    /**
     * Putting a null string in SharedPreferences acts as a removal, so passing null here has the
     * same effect as clearAuthToken.
     */
    public static synchronized void setAuthToken(Context context, String authToken) {
        SharedPreferences preferences =
                context.getSharedPreferences(
                        getPreferencesName(context),
                        Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(AppPreferences.AUTH_TOKEN, authToken);
        // apply() returns before the disk write finishes, but a read made right after already sees
        // the new value in memory.
        editor.apply();
    }

    /**
     * Removes only the token; user id, house id, subscription and the other keys stay in place.
     */
    public static synchronized void clearAuthToken(Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences(
                        getPreferencesName(context),
                        Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(AppPreferences.AUTH_TOKEN);
        editor.apply();
    }

    /**
     * Removes every stored value, as a sign-out does.
     */
    public static synchronized void clear(Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences(
                        getPreferencesName(context),
                        Context.MODE_MULTI_PROCESS);
        // After this wipe each getter returns its default: isFirstRun and isAnalytics give true,
        // getCurrency gives "USD", the counts give 0, and the other keys give false or null.
        preferences.edit().clear().apply();
    }

    /**
     * Stores the code as given, with no check; getCurrency falls back to "USD" only while nothing
     * is stored.
     */
    public static synchronized void setCurrency(Context context, String currencyCode) {
        SharedPreferences preferences =
                context.getSharedPreferences(
                        getPreferencesName(context),
                        Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(CURRENCY, currencyCode);
        editor.apply();
    }

    /**
     * Defaults to true, so a fresh install or a cleared file reports a first run until
     * setFirstRun(context, false) has been written.
     */
    public static synchronized boolean isFirstRun(Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences(
                        getPreferencesName(context),
                        Context.MODE_MULTI_PROCESS);
        boolean firstRun = preferences.getBoolean(FIRST_RUN, true);
        return firstRun;
    }

    public static synchronized void setFirstRun(Context context, boolean firstRun) {
        SharedPreferences preferences =
                context.getSharedPreferences(
                        getPreferencesName(context),
                        Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(FIRST_RUN, firstRun);
        editor.apply();
    }

    /**
     * Defaults to false when the key is absent.
     */
    public static synchronized boolean isRate(Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences(
                        getPreferencesName(context),
                        Context.MODE_MULTI_PROCESS);
        boolean rate = preferences.getBoolean(RATE, false);
        return rate;
    }

    public static synchronized void setRate(Context context, boolean rate) {
        SharedPreferences preferences =
                context.getSharedPreferences(
                        getPreferencesName(context),
                        Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(RATE, rate);
        editor.apply();
    }

    /**
     * Defaults to false, so a cleared file reads as not set up.
     */
    public static synchronized boolean isSetUp(Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences(
                        getPreferencesName(context),
                        Context.MODE_MULTI_PROCESS);
        boolean setUp = preferences.getBoolean(SET_UP, false);
        return setUp;
    }

    public static synchronized void setSetUp(Context context, boolean setUp) {
        SharedPreferences preferences =
                context.getSharedPreferences(
                        getPreferencesName(context),
                        Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SET_UP, setUp);
        editor.apply();
    }

    /**
     * Defaults to true when the key is absent.
     */
    public static synchronized boolean isAnalytics(Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences(
                        getPreferencesName(context),
                        Context.MODE_MULTI_PROCESS);
        boolean analytics = preferences.getBoolean(ANALYTICS, true);
        return analytics;
    }

    /**
     * Ignores both the context and the stored values and returns true on every call.
     */
    public static synchronized boolean isAlwaysEnabled(Context context) {
        return true;
    }

    /**
     * Falls back to "USD" while no currency is stored, so the result is never null unless a caller
     * stored null, which removes the key and gives "USD" again.
     */
    public static synchronized String getCurrency(Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences(
                        getPreferencesName(context),
                        Context.MODE_MULTI_PROCESS);
        String currency = preferences.getString(AppPreferences.CURRENCY, "USD");
        return currency;
    }

    /**
     * NotificationHelper compares a transaction's user id against this value to tell the user's
     * own accounts from others.
     */
    public static synchronized void setUserId(Context context, String userId) {
        SharedPreferences preferences =
                context.getSharedPreferences(
                        getPreferencesName(context),
                        Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(AppPreferences.USER_ID, userId);
        editor.apply();
    }

    /**
     * Returns null when no id is stored, for example after clear.
     */
    public static synchronized String getUserId(Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences(
                        getPreferencesName(context),
                        Context.MODE_MULTI_PROCESS);
        String userId = preferences.getString(AppPreferences.USER_ID, null);
        return userId;
    }

    /**
     * Stored as the caller's string, with no check.
     */
    public static synchronized void setHouseId(Context context, String houseId) {
        SharedPreferences preferences =
                context.getSharedPreferences(
                        getPreferencesName(context),
                        Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(AppPreferences.HOUSE_ID, houseId);
        editor.apply();
    }

    /**
     * Returns null while unset.
     */
    public static synchronized String getHouseId(Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences(
                        getPreferencesName(context),
                        Context.MODE_MULTI_PROCESS);
        String houseId = preferences.getString(AppPreferences.HOUSE_ID, null);
        return houseId;
    }

    /**
     * Kept as the caller's string, unparsed; no date format is checked here.
     */
    public static synchronized void setPremiumEndDate(Context context, String premiumEndDate) {
        SharedPreferences preferences =
                context.getSharedPreferences(
                        getPreferencesName(context),
                        Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(AppPreferences.PREMIUM_END_DATE, premiumEndDate);
        editor.apply();
    }

    /**
     * Returns null while unset; callers must parse the string themselves.
     */
    public static synchronized String getPremiumEndDate(Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences(
                        getPreferencesName(context),
                        Context.MODE_MULTI_PROCESS);
        String premiumEndDate = preferences.getString(AppPreferences.PREMIUM_END_DATE, null);
        return premiumEndDate;
    }

    /**
     * Overwrites any earlier value in a single apply().
     */
    public static synchronized void setAdsFree(Context context, boolean adsFree) {
        SharedPreferences preferences =
                context.getSharedPreferences(
                        getPreferencesName(context),
                        Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(AppPreferences.ADS_FREE, adsFree);
        editor.apply();
    }

    /**
     * Defaults to false, so a cleared file reads as not ads-free.
     */
    public static synchronized boolean isAdsFree(Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences(
                        getPreferencesName(context),
                        Context.MODE_MULTI_PROCESS);
        return preferences.getBoolean(AppPreferences.ADS_FREE, false);
    }

    /**
     * Stores a flag only; no registration is performed here.
     */
    public static synchronized void setGcmRegistration(Context context, boolean gcmRegistration) {
        SharedPreferences preferences =
                context.getSharedPreferences(
                        getPreferencesName(context),
                        Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(GCM_REGISTRATION, gcmRegistration);
        editor.apply();
    }

    /**
     * Defaults to false when the key is absent.
     */
    public static synchronized boolean isGcmRegistration(Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences(
                        getPreferencesName(context),
                        Context.MODE_MULTI_PROCESS);
        boolean gcmRegistration = preferences.getBoolean(GCM_REGISTRATION, false);
        return gcmRegistration;
    }

    /**
     * Replaces the stored value. To increment, a caller reads with getViewedTransactionsCount and
     * writes back, and the class lock covers each call separately, not the pair.
     */
    public static synchronized void setViewedTransactionsCount(Context context, int count) {
        SharedPreferences preferences =
                context.getSharedPreferences(
                        getPreferencesName(context),
                        Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(VIEWED_TRANSACTIONS_COUNT, count);
        editor.apply();
    }

    /**
     * Defaults to 0 when the key is absent.
     */
    public static synchronized int getViewedTransactionsCount(Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences(
                        getPreferencesName(context),
                        Context.MODE_MULTI_PROCESS);
        int viewedTransactionsCount = preferences.getInt(VIEWED_TRANSACTIONS_COUNT, 0);
        return viewedTransactionsCount;
    }

    /**
     * Replaces the stored value; a read followed by a write is two separately locked calls, like
     * the viewed-transactions count.
     */
    public static synchronized void setInvitesCount(Context context, int count) {
        SharedPreferences preferences =
                context.getSharedPreferences(
                        getPreferencesName(context),
                        Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(INVITES_COUNT, count);
        editor.apply();
    }

    /**
     * Defaults to 0 when the key is absent.
     */
    public static synchronized int getInvitesCount(Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences(
                        getPreferencesName(context),
                        Context.MODE_MULTI_PROCESS);
        int invitesCount = preferences.getInt(INVITES_COUNT, 0);
        return invitesCount;
    }

    /**
     * Stores the code as given; passing null removes it.
     */
    public static synchronized void setPromoCode(Context context, String promoCode) {
        SharedPreferences preferences =
                context.getSharedPreferences(
                        getPreferencesName(context),
                        Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(AppPreferences.PROMO_CODE, promoCode);
        editor.apply();
    }

    /**
     * Returns null while no code is stored.
     */
    public static synchronized String getPromoCode(Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences(
                        getPreferencesName(context),
                        Context.MODE_MULTI_PROCESS);
        String promoCode = preferences.getString(AppPreferences.PROMO_CODE, null);
        return promoCode;
    }

    /**
     * Stores the name as given; passing null removes it.
     */
    public static synchronized void setSubscriptionName(Context context, String subscriptionName) {
        SharedPreferences preferences =
                context.getSharedPreferences(
                        getPreferencesName(context),
                        Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(AppPreferences.SUBSCRIPTION_NAME, subscriptionName);
        editor.apply();
    }

    /**
     * Returns null while unset.
     */
    public static synchronized String getSubscriptionName(Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences(
                        getPreferencesName(context),
                        Context.MODE_MULTI_PROCESS);
        String subscriptionName = preferences.getString(AppPreferences.SUBSCRIPTION_NAME, null);
        return subscriptionName;
    }

    /**
     * Example: for the package com.ixtazo.piebudget this returns
     * "com.ixtazo.piebudget_preferences". That is the same name
     * PreferenceManager.getDefaultSharedPreferences uses, so both read one file.
     */
    private static String getPreferencesName(Context context) {
        return context.getPackageName() + "_preferences";
    }
}
