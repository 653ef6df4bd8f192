package com.ixtazo.piebudget.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Base64;

import com.ixtazo.piebudget.PieBudgetApplication;
import com.ixtazo.piebudget.helper.AppPreferences;
import com.ixtazo.piebudget.model.Device;
import com.ixtazo.piebudget.model.Invite;
import com.ixtazo.piebudget.model.User;
import com.ixtazo.piebudget.request.SignInRequest;

/**
 * Builds the sign-in request once registration has produced an instance id token.
 */
class SignInCompleteReceiver extends BroadcastReceiver {

    SignInActivity activity;

    SignInCompleteReceiver(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String accessToken = intent.getStringExtra("access_token");
        String email = intent.getStringExtra("email");
        String instanceIdToken = intent.getStringExtra("instance_id_token");
        String password = intent.getStringExtra("password");
        String signInService = intent.getStringExtra("sign_in_service");

        // Without a token the broadcast is ignored and no request is sent.
        if (instanceIdToken != null) {
            // save instanceIdToken in our device object
            Device device = new Device();
            device.setDeviceSn(PieBudgetApplication.getDeviceId(activity.getApplicationContext()));
            device.setName(Build.MODEL);
            device.setRegistrationId(instanceIdToken);
            device.setType("android");

            // save invite id in our invite object
            Invite invite = new Invite();
            invite.setId(activity.invitationId);

            // save user email and password (if user signs in with email)
            User user = new User();

            // The sign_in_service extra decides the path: the Google and Facebook flows set it,
            // while the email flow leaves it out and sends email and password instead.
            if (signInService != null) // if user is signing in from service providers
            {
                user.setId(AppPreferences.getUserId(activity.getApplicationContext()));
                user.setAccessToken(accessToken);
                user.setAccountType(signInService);
            } else { // if user is signing in with conventional email and password
                user.setEmail(email);
                user.setId(AppPreferences.getUserId(activity.getApplicationContext()));
                // Base64-encode user password before it is sent
                user.setPassword(Base64.encodeToString(password.getBytes(), Base64.NO_WRAP));
            }

            // call back-end to sign the user in, bypassing the cache
            activity.spiceManager.execute(new SignInRequest(device, invite, user), "sign_in", -1L, new SignInCallback(activity));
        }
    }
}
