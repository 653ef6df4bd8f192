/*
 * Keeps the reset check box unchecked and disabled while the savings box is checked in the
 * envelope dialog.
 */
package com.ixtazo.piebudget.view.accounts;

import android.widget.CompoundButton;

class SavingsCheckListener implements CompoundButton.OnCheckedChangeListener {

    final EditEnvelopeDialogFragment dialog;

    SavingsCheckListener(EditEnvelopeDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            dialog.resetCheckBox.setChecked(false);
            dialog.resetCheckBox.setEnabled(false);
        } else {
            // Unchecking restores dialog.reset, the stored value, rather than whatever the box
            // showed before savings was checked.
            dialog.resetCheckBox.setChecked(dialog.reset);
            dialog.resetCheckBox.setEnabled(true);
        }
    }
}
