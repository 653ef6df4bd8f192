// Stand-in for Google Cloud Messaging (Play services, not available here): names the scope.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
