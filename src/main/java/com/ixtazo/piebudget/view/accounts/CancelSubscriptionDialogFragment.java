package com.ixtazo.piebudget.view.accounts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.WindowManager;
import android.widget.Button;

import com.octo.android.robospice.SpiceManager;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.helper.AnalyticsTracker;
import com.ixtazo.piebudget.service.SpiceService;

/**
 * Confirmation dialog. Submit sends a CancelSubscriptionRequest, and the dialog stays open until
 * that request succeeds.
 */
public class CancelSubscriptionDialogFragment extends DialogFragment {

    ProgressDialog progressDialog;
    /**
     * onStart and onStop pair calls on it with the fragment's visible lifetime.
     */
    SpiceManager spiceManager;

    /** Creates a new instance of {@link CancelSubscriptionDialogFragment}
     *
     * @return {@link CancelSubscriptionDialogFragment}
     */
    public static CancelSubscriptionDialogFragment newInstance() {
        return new CancelSubscriptionDialogFragment();
    }

    /** Called to do initial creation of a fragment. This is called after
     * onAttach(Activity) and before onCreateView(LayoutInflater, ViewGroup, Bundle).
     *
     * Note that this can be called while the fragment's activity is still in
     * the process of being created.  As such, you can not rely on things like the
     * activity's content view hierarchy being initialized at this point.  If you
     * want to do work once the activity itself is created, see
     * onActivityCreated(Bundle).
     *
     * @param savedInstanceState If the fragment is being re-created from a
     * previous saved state, this is the state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spiceManager = new SpiceManager(SpiceService.class);
        // Created once; the click listener shows it and the callback dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getText(R.string.text_loading));
    }

    /** Override to build your own custom Dialog container.  This is typically
     * used to show an AlertDialog instead of a generic Dialog; when doing so,
     * onCreateView(LayoutInflater, ViewGroup, Bundle) does not need
     * to be implemented since the AlertDialog takes care of its own content.
     *<p>
     * This method will be called after onCreate(Bundle) and before
     * onCreateView(LayoutInflater, ViewGroup, Bundle).
     *
     * @param savedInstanceState The last saved instance state of the Fragment,
     * or null if this is a freshly created Fragment.
     *
     * @return Return a new Dialog instance to be displayed by the Fragment.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        assert getActivity() != null;
        // The positive button gets a null listener here and a real one in onStart. AlertDialog's
        // own handler would close the dialog on click, before the request finishes.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.title_dialog_cancel_subscription)
                .setPositiveButton(R.string.text_submit, null)
                .setNegativeButton(R.string.text_cancel, null)
                .create();
        AnalyticsTracker.trackScreen("Cancel Subscription Screen");
        // Keeps a touch outside the dialog from closing it mid-request.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialog;
    }

    /** Called when the Fragment is visible to the user.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Paired with the call in onStop.
        spiceManager.start(getActivity());
        AlertDialog dialog = (AlertDialog) getDialog();
        // getButton returns null until the dialog is shown, and super.onStart shows it, so this
        // must come after super.
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assert positiveButton != null;
        positiveButton.setOnClickListener(new CancelSubscriptionClickListener(this));
    }

    /** Called when the Fragment is no longer started.
     */
    @Override
    public void onStop() {
        super.onStop();
        spiceManager.shouldStop();
    }
}
