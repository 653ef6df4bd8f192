/*
 * Starts analytics when the process is created and offers static helpers used across the app:
 * currency formatting, checks on stored preferences, the device id, and conversions between UTC
 * text in the pattern "yyyy-MM-dd HH:mm:ss" and the device's zone. onCreate fills the static
 * tracker fields, so they stay null until it runs. Each date helper builds its own
 * SimpleDateFormat per call. isSubscriptionActive and isFutureDate send UTC text through
 * utcToLocal and then parse it again in the default zone. The conversion methods log bad input and
 * return null instead of throwing.
 */
package com.ixtazo.piebudget;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.ixtazo.piebudget.helper.ApiClient;
import com.ixtazo.piebudget.helper.AppPreferences;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class PieBudgetApplication extends Application {

    private static final String TAG = PieBudgetApplication.class.getSimpleName();

    /**
     * Both invite URLs are built once, when the class loads, by appending a hash-fragment route to
     * ApiClient.baseUrl.
     */
    public static final String inviteAppUrl = ApiClient.baseUrl + "#!/invites/app";
    public static final String inviteHouseUrl = ApiClient.baseUrl + "#!/invites/house";

    public static String senderId = "YOUR_GCM_SENDER_ID";

    /**
     * Both fields are assigned only in onCreate, so getAnalytics returns null before that runs.
     */
    public static GoogleAnalytics tracker;
    public static Tracker analytics;

    public static Tracker getAnalytics() {
        return analytics;
    }

    /**
     * Always two fraction digits, with Locale.US grouping and separators, which the amount fields
     * read back in every locale: 1234.5 gives "1,234.50".
     */
    public static String formatCurrency(double amount) {
        String currencyFormat = "###,###.##";

        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.US);
        DecimalFormat decimalFormat = new DecimalFormat(currencyFormat, symbols);
        // A value with more than 13 integer digits loses its leading digits rather than widening
        // the output, because DecimalFormat keeps only the lowest ones.
        decimalFormat.setMaximumIntegerDigits(13);
        decimalFormat.setMaximumFractionDigits(2);
        decimalFormat.setMinimumFractionDigits(2);
        return decimalFormat.format(amount);
    }

    /**
     * Only a non-null token is needed, so an empty string stored as the token still counts as
     * signed in.
     */
    public static boolean isSignedIn(Context context) {
        String token = AppPreferences.getAuthToken(context);
        return token != null;
    }


    @Override
    public void onCreate() {
        // The stored analytics choice drives opt-out below, so turning it off stops hits while the
        // tracker is still set up.
        boolean on = AppPreferences.isAnalytics(getApplicationContext());

        tracker = GoogleAnalytics.getInstance(this);
        // Queued hits are dispatched every 1800 seconds, which is every half hour.
        tracker.setLocalDispatchPeriod(1800);
        tracker.setAppOptOut(!on);

        // With dry run off, hits are actually sent rather than only kept local.
        tracker.setDryRun(false);

        analytics = tracker.newTracker("UA-XXXXXXXX-X");
        analytics.enableExceptionReporting(true);
        analytics.enableAdvertisingIdCollection(true);
        // Exception reporting and advertising-id collection are on and automatic screen tracking
        // is off, so screen views are recorded only where code sends them.
        analytics.enableAutoActivityTracking(false);
    }

    /**
     * A session exists once a house id is stored. As in isSignedIn, the check is only for null.
     */
    public static boolean hasSession(Context context) {
        String houseId = AppPreferences.getHouseId(context);
        return houseId != null;
    }

    /**
     * Reads Settings.Secure.ANDROID_ID. The method is synchronized on the class, so concurrent
     * callers run one at a time.
     */
    public static synchronized String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Active means the stored premium end date has not passed yet. With no stored date, or text
     * that fails to parse, the result is false.
     */
    public static boolean isSubscriptionActive(Context context) {
        boolean active = false;
        String endDate = AppPreferences.getPremiumEndDate(context);
        if(endDate != null) {
            // The UTC text becomes local text and is parsed back in the default zone, so end is
            // the same instant as the stored value: 12:00:00 UTC becomes 14:00:00 on a device two
            // hours ahead and parses to that same moment.
            String endLocal = utcToLocal(endDate);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            try {
                Date end = dateFormat.parse(endLocal);
                // The test is not-after rather than before, so an end equal to the current instant
                // still counts as active.
                if(!(new Date()).after(end))
                    active = true;
            }
            catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return active;
    }

    /**
     * Applies the isSubscriptionActive rule to any UTC string: true when the instant is now or
     * later, false for null or text that fails to parse.
     */
    public static boolean isFutureDate(String utcDate) {
        boolean active = false;
        if(utcDate != null) {
            String utcLocal = utcToLocal(utcDate);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            try {
                Date localDate = dateFormat.parse(utcLocal);
                if(!(new Date()).after(localDate))
                    active = true;
            }
            catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return active;
    }


    /**
     * Formats the current instant in UTC with the shared pattern, giving text that utcToLocal,
     * utcToLongDate and utcToDateTime can parse.
     */
    public static String nowUtcString() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
        return dateFormat.format(new Date());
    }


    /**
     * One formatter is reused: its zone is UTC for parsing and then switched to the default zone
     * for formatting, so the same instant is written out again, and 12:00:00 UTC prints as
     * 14:00:00 on a device two hours ahead.
     */
    public static String utcToLocal(String sDate) {

        String sConvertedDate = null;

        try {

            SimpleDateFormat shortDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            // The zone must be set before parse, because parse reads the fields in the formatter's
            // current zone.
            shortDateFormat.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));

            Date myDate = shortDateFormat.parse(sDate);

            shortDateFormat.setTimeZone(TimeZone.getDefault());
            sConvertedDate = shortDateFormat.format(myDate);

        } catch (Exception e) {
            // Null or malformed input, caught here, is logged and leaves the result null.
            Log.e(TAG, "Invalid date format.");
            e.printStackTrace();
        }

        return sConvertedDate;
    }


    /**
     * Mirrors utcToLocal by parsing in the default zone and formatting in UTC, so 14:00:00 on a
     * device two hours ahead becomes 12:00:00.
     */
    public static String localToUtc(String sDate) {

        String sConvertedDate = null;

        try {

            SimpleDateFormat shortDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            shortDateFormat.setTimeZone(TimeZone.getDefault());

            Date myDate = shortDateFormat.parse(sDate);

            shortDateFormat.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
            sConvertedDate = shortDateFormat.format(myDate);


        } catch (Exception e) {
            Log.e(TAG, "Invalid date format.");
            e.printStackTrace();
        }

        return sConvertedDate;
    }


    /**
     * Produces the full month name, a two-digit day and a four-digit year in the default locale
     * and zone. Null input returns null without logging, and text that fails to parse is logged
     * and returns null.
     */
    public static String utcToLongDate(String sDate) {

        String sConvertedDate = null;

        if(sDate != null) {
            try {

                SimpleDateFormat shortDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                shortDateFormat.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));

                Date myDate = shortDateFormat.parse(sDate);

                SimpleDateFormat longDateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault());
                longDateFormat.setTimeZone(TimeZone.getDefault());
                sConvertedDate = longDateFormat.format(myDate);


            } catch (Exception e) {
                Log.e(TAG, "Invalid date format.");
                e.printStackTrace();
            }
        }
        return sConvertedDate;
    }


    /**
     * Parses the same way as utcToLongDate, then prints a 12-hour time with its AM/PM marker ahead
     * of the date, in the default zone.
     */
    public static String utcToDateTime(String sDate) {

        String sConvertedDate = null;

        if(sDate != null) {
            try {

                SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                utcFormat.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
                Date myDate = utcFormat.parse(sDate);

                SimpleDateFormat shortDateFormat = new SimpleDateFormat("hh:mm aa, MMMM dd, yyyy", Locale.getDefault());
                shortDateFormat.setTimeZone(TimeZone.getDefault());
                sConvertedDate = shortDateFormat.format(myDate);


            } catch (Exception e) {
                Log.e(TAG, "Invalid date format.");
                e.printStackTrace();
            }
        }
        return sConvertedDate;
    }

    /**
     * Reads the boolean resource R.bool.tablet, so the answer follows whichever value the current
     * configuration selects.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.tablet);
    }

}
