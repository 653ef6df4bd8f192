/*
 * Keeps each app user as an Android account of one type, named by email. Each account holds the
 * user's id under the "user_id" user-data key and an auth token under authTokenType. The static
 * helpers read and write these accounts through AccountManager and rebuild User objects that carry
 * only the token and the id. saveUserAccount is the write path, and it also turns on automatic
 * sync for the content provider authority; the lookups by user id compare against the stored
 * "user_id" values. The overridden callbacks hand out only stored tokens, answer false to
 * removal-allowed requests, and throw or return null for the rest.
 */
package com.ixtazo.piebudget.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.ixtazo.piebudget.model.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AccountAuthenticator extends AbstractAccountAuthenticator {

    private static final String TAG = AccountAuthenticator.class.getSimpleName();

    /**
     * accountType selects which accounts the helpers list, and authTokenType keys the stored
     * token. The two fields hold one value but are read separately.
     */
    public static String authTokenType = "com.ixtazo.piebudget";
    public static String accountType = "com.ixtazo.piebudget";

    /**
     * Kept so that getAuthToken can reach AccountManager.
     */
    private Context context;

    public AccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Scans accounts of this type and returns the first whose "user_id" equals userId, or null
     * when none match or none exist.
     */
    public static Account getAccountByUserId(Context context, String userId) {
        Account account = null;
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Account[] accList = accountManager.getAccountsByType(AccountAuthenticator.accountType);
        for( Account acc : accList) {
            String accountUserId = accountManager.getUserData(acc, "user_id");
            if(accountUserId.equals(userId)) {
                account = acc;
                break;
            }
        }
        return account;
    }

    public static User getUserFromAccount(Context context, Account account) {
        User user = null;
        AccountManager accountManager = (AccountManager)context.getSystemService(Context.ACCOUNT_SERVICE);

        //synchronous call to retrieve the token, given an account object.
        try {
            // Must run off the main thread. With notifyAuthFailure false, no failure notification
            // is shown to the user.
            String authToken = accountManager.blockingGetAuthToken(account, authTokenType, false);
            String userId = accountManager.getUserData(account, "user_id");

            user = new User();
            user.setAuthToken(authToken);
            user.setId(userId);
        } catch (OperationCanceledException | IOException | AuthenticatorException e) {
            // A failed lookup is logged with the account name and leaves user null, so callers
            // must handle a null result.
            Log.e(TAG, "Could not get auth token for user " + account.name, e);
        }

        return user;
    }

    /**
     * Removes every account of this type, so the later lookups find nothing.
     */
    public static void removeAllAccounts(Context context) {
        AccountManager accountManager = (AccountManager)context.getSystemService(Context.ACCOUNT_SERVICE);
        Account[] accounts = accountManager.getAccountsByType(AccountAuthenticator.accountType);
        for( Account account : accounts) {
            accountManager.removeAccountExplicitly(account);
        }
    }

    /**
     * The account is named by the user's email, has an empty password and carries the user id as
     * user data. If an account with that email already exists, addAccountExplicitly adds nothing,
     * so its old user_id stays while setAuthToken still replaces the token.
     */
    public static void saveUserAccount(Context context, User user) {
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);

        final String contentProvider = "com.ixtazo.piebudget.contentprovider";

        Account account = new Account(user.getEmail(), AccountAuthenticator.accountType);
        Bundle userData = new Bundle();
        userData.putString("user_id", user.getId());
        accountManager.addAccountExplicitly(account, "", userData);
        accountManager.setAuthToken(account, AccountAuthenticator.authTokenType, user.getAuthToken());

        // Marks the account syncable for the provider authority and lets the system sync it
        // automatically.
        ContentResolver.setIsSyncable(account, contentProvider, 1);
        ContentResolver.setSyncAutomatically(account, contentProvider, true);
    }

    /**
     * Reads each account the same way as getUserFromAccount. An account whose token lookup fails
     * is skipped with a stack trace, so the list can be shorter than the number of accounts, and
     * it is empty when there are none.
     */
    public static List<User> getAllUsers(Context context) {
        List<User> users = new ArrayList<>();

        AccountManager accountManager = (AccountManager)context.getSystemService(Context.ACCOUNT_SERVICE);
        Account[] accounts = accountManager.getAccountsByType(AccountAuthenticator.accountType);

        for(Account account : accounts) {
            try {
                String authToken = accountManager.blockingGetAuthToken(account, authTokenType, false);
                String userId = accountManager.getUserData(account, "user_id");

                User user = new User();
                user.setAuthToken(authToken);
                user.setId(userId);
                users.add(user);
            } catch (OperationCanceledException | IOException | AuthenticatorException e) {
                e.printStackTrace();
            }
        }

        return users;
    }

    /**
     * Removes only the first account whose "user_id" equals userId and leaves any later
     * duplicates.
     */
    public static void removeAccountByUserId(Context context, String userId) {

        AccountManager accountManager = (AccountManager)context.getSystemService(Context.ACCOUNT_SERVICE);
        Account[] accounts = accountManager.getAccountsByType(AccountAuthenticator.accountType);
        for( Account account : accounts) {
            String accountUserId = accountManager.getUserData(account, "user_id");
            if(accountUserId.equals(userId)) {
                accountManager.removeAccountExplicitly(account);
                break;
            }
        }
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response,
                             String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response,
                                     Account account, Bundle options) {
        return null;
    }

    /**
     * editProperties and the last three callbacks throw UnsupportedOperationException, so any flow
     * that reaches them fails.
     */
    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response,
                                 String accountType) {
        throw new UnsupportedOperationException();
    }

    /**
     * Always answers false, whatever the account.
     */
    @NonNull
    @Override
    public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account) {
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    /**
     * Only returns a token already stored for this type. With none stored it answers with an
     * error, so the blocking lookups above throw AuthenticatorException, and nothing is fetched.
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response,
                               Account account, String authTokenType, Bundle loginOptions) {

        Bundle result = null;
        AccountManager am = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        // peekAuthToken reads the cached token without calling back into this authenticator, so
        // the lookup cannot recurse into getAuthToken.
        String authToken = am.peekAuthToken(account, authTokenType);
        // TextUtils.isEmpty treats an empty token like a missing one, so both take the error
        // branch.
        if(!TextUtils.isEmpty(authToken)) {
            result = new Bundle();
            // The account name, type and token keys form the success bundle, and
            // blockingGetAuthToken returns the KEY_AUTHTOKEN string from it.
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
        } else {
            result = new Bundle();
            result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_BAD_AUTHENTICATION);
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "No stored token");
        }
        return result;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response,
                              Account account, String[] features) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response,
                                    Account account, String authTokenType, Bundle loginOptions) {
        throw new UnsupportedOperationException();
    }


}
