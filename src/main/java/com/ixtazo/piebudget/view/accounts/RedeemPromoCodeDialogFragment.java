/*
 * Shows a dialog where the user types a promo code. onCreateDialog builds an AlertDialog from the
 * layout, onStart starts the SpiceManager and attaches PromoCodeSubmitListener to the submit
 * button, and onStop stops the manager. The submit listener and RedeemPromoCodeCallback share
 * promoCodeField, progressDialog and spiceManager through package-visible fields.
 */
package com.ixtazo.piebudget.view.accounts;

import com.octo.android.robospice.SpiceManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.andreabaccega.widget.FormEditText;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.helper.AnalyticsTracker;
import com.ixtazo.piebudget.service.SpiceService;

public class RedeemPromoCodeDialogFragment extends DialogFragment {
    FormEditText promoCodeField;
    ProgressDialog progressDialog;
    SpiceManager spiceManager;

    public static RedeemPromoCodeDialogFragment newInstance() {
        return new RedeemPromoCodeDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.spiceManager = new SpiceManager(SpiceService.class);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = this.getString(R.string.title_dialog_redeem_promo_code);
        assert this.getActivity() != null;
        View view = this
                .getActivity()
                .getLayoutInflater()
                .inflate(R.layout.fragment_redeem_promo_code, null);
        assert view != null;
        ((TextView) view
                .findViewById(R.id.fragment_redeem_promo_code_textview_title))
                .setText(title);
        this.promoCodeField = (FormEditText) view
                .findViewById(R.id.fragment_redeem_promo_code_edittext_promo_code);
        // Both buttons get null listeners here; the submit button's listener is replaced in
        // onStart so a click does not close the dialog by itself.
        AlertDialog dialog = new AlertDialog.Builder(this.getActivity()).setView(view)
                .setPositiveButton(R.string.text_submit, null)
                .setNegativeButton(R.string.text_cancel, null).create();
        AnalyticsTracker.trackScreen("Redeem Promo Code Screen");
        // Touches outside do not close the dialog, and the keyboard starts hidden.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        this.spiceManager.start(this.getActivity());
        // After super.onStart the dialog is showing, so its positive button can be fetched; a new
        // submit listener is attached on every start.
        Button button = ((AlertDialog) this.getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE);
        assert button != null;
        button.setOnClickListener(new PromoCodeSubmitListener(this));
    }

    @Override
    public void onStop() {
        super.onStop();
        // shouldStop stops the manager when this dialog stops; onStart starts it again.
        this.spiceManager.shouldStop();
    }
}
