/*
 * Enables the schedule controls only while scheduledCheckBox is checked, reading that box directly
 * instead of the isChecked argument.
 */
package com.ixtazo.piebudget.view.accounts;

import android.widget.CompoundButton;

class SavingsToggleListener implements CompoundButton.OnCheckedChangeListener {

    final EditTransactionFragment fragment;

    SavingsToggleListener(EditTransactionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.typeSpinner.setEnabled(fragment.scheduledCheckBox.isChecked());
        fragment.periodSpinner.setEnabled(fragment.scheduledCheckBox.isChecked());
        fragment.scheduledDateView.setEnabled(fragment.scheduledCheckBox.isChecked());
        if (fragment.fragmentType == 1) {
            // With fragmentType 1, the primary box stays disabled when primaryCount is 0 or
            // primary is already true; otherwise it follows the scheduled box.
            if (fragment.primaryCount == 0 || fragment.primary) {
                fragment.primaryCheckBox.setEnabled(false);
            } else {
                fragment.primaryCheckBox.setEnabled(fragment.scheduledCheckBox.isChecked());
            }
        }
    }
}
