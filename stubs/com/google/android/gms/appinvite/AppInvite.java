// Stand-in for Google Play services (not available here): it lets the app's code run, and
// accepting an invitation on the Google side is a no-op; the app's own server does the work.
package com.google.android.gms.appinvite;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class AppInvite {
    public interface AppInviteApi {
        void updateInvitationOnInstall(GoogleApiClient client, String invitationId);

        void convertInvitation(GoogleApiClient client, String invitationId);
    }

    public static final Api<?> API = new Api<Object>("AppInvite.API");

    public static final AppInviteApi AppInviteApi = new AppInviteApi() {
        @Override
        public void updateInvitationOnInstall(GoogleApiClient client, String invitationId) {
        }

        // A no-op here; the App Invites API records the conversion with Google.
        @Override
        public void convertInvitation(GoogleApiClient client, String invitationId) {
        }
    };
}
