package com.ixtazo.piebudget.view.activity;

import android.widget.Toast;

import com.ixtazo.piebudget.R;

/**
 * Reports the invite result and dismisses the progress dialog on both outcomes.
 */
class InviteCallback implements com.c.a.a.f.a.c<String> {

    final MainActivity activity;

    InviteCallback(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(com.c.a.a.d.a.e exception) {
        activity.progressDialog.dismiss();

        assert activity.getApplicationContext() != null;

        // A FORBIDDEN cause takes priority, giving the subscription message for both house and app
        // invites.
        if (exception.getCause() instanceof org.b.d.a.b &&
                ((org.b.d.a.b) exception.getCause()).a().equals(org.b.b.a_2.FORBIDDEN)) {
            Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.toast_invite_house_update_error_subscription), Toast.LENGTH_LONG).show();
        } else if (activity.isInviteHouse) {
            Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.toast_invite_house_update_error), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.toast_invite_app_update_error), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void a(String house) {
        activity.progressDialog.dismiss();

        assert activity.getApplicationContext() != null;

        if (activity.isInviteHouse) {
            Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.toast_invite_house_update_success), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.toast_invite_app_update_success), Toast.LENGTH_LONG).show();
        }
    }
}
