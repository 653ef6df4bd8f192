// Stand-in for Google Play services (not available here): it lets the app's code run, and
// an invitation travels as extras of the intent, or as the install referrer's query string.
package com.google.android.gms.appinvite;

import android.content.Intent;
import android.net.Uri;

public final class AppInviteReferral {
    public static final String EXTRA_INVITATION_ID = "com.google.android.gms.appinvite.INVITATION_ID";
    public static final String EXTRA_DEEP_LINK = "com.google.android.gms.appinvite.DEEP_LINK";
    public static final String EXTRA_OPENED_FROM_PLAY_STORE = "com.google.android.gms.appinvite.OPENED_FROM_PLAY_STORE";

    public static boolean hasReferral(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_INVITATION_ID);
    }

    public static boolean isOpenedFromPlayStore(Intent intent) {
        return intent != null && intent.getBooleanExtra(EXTRA_OPENED_FROM_PLAY_STORE, false);
    }

    public static String getInvitationId(Intent intent) {
        return intent.getStringExtra(EXTRA_INVITATION_ID);
    }

    public static String getDeepLink(Intent intent) {
        return intent.getStringExtra(EXTRA_DEEP_LINK);
    }

    /** Copies the invitation in the install referrer ("invitation_id=...&deep_link=...") onto target. */
    public static Intent addPlayStoreReferrerToIntent(Intent referrerIntent, Intent target) {
        String referrer = referrerIntent.getStringExtra("referrer");
        if (referrer != null) {
            Uri query = Uri.parse("?" + referrer);
            if (query.getQueryParameter("invitation_id") != null) {
                target.putExtra(EXTRA_INVITATION_ID, query.getQueryParameter("invitation_id"));
                target.putExtra(EXTRA_DEEP_LINK, query.getQueryParameter("deep_link"));
                target.putExtra(EXTRA_OPENED_FROM_PLAY_STORE, true);
            }
        }
        return target;
    }
}
