// Stand-in for Google Play services (not available here): it lets the app's code run, and
// no device account is picked here, so the account name is null.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Plus {
    public interface Account {
        String getAccountName(GoogleApiClient client);

        void clearDefaultAccount(GoogleApiClient client);
    }

    public static final Api<?> API = new Api<Object>("Plus.API");
    public static final Scope SCOPE_PLUS_PROFILE = new Scope("https://www.googleapis.com/auth/plus.login");

    public static final Account AccountApi = new Account() {
        @Override
        public String getAccountName(GoogleApiClient client) {
            return null;
        }

        // A no-op here; Plus clears the client's chosen default account.
        @Override
        public void clearDefaultAccount(GoogleApiClient client) {
        }
    };
}
