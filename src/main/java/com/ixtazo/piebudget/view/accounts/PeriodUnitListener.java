/*
 * Updates the unit label typeView when the period spinner changes. It pairs the unit chosen in
 * typeSpinner with singular or plural wording, chosen by the period position.
 */
package com.ixtazo.piebudget.view.accounts;

import android.view.View;
import android.widget.AdapterView;

import com.ixtazo.piebudget.R;

class PeriodUnitListener implements AdapterView.OnItemSelectedListener {

    final EditTransactionFragment fragment;

    PeriodUnitListener(EditTransactionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // typeSpinner positions 0, 1 and 2 pick days, weeks and months; any other position leaves
        // the label as it is.
        switch (fragment.typeSpinner.getSelectedItemPosition()) {
            // A period position of 0 gets the singular string, and every other position gets the
            // plural one.
            case 0:
                //Days
                if (position == 0) {
                    //One Day
                    fragment.typeView.setText(fragment.getString(R.string.text_day));
                } else {
                    //Multiple Days
                    fragment.typeView.setText(fragment.getString(R.string.text_days));
                }
                break;
            case 1:
                //Weeks
                if (position == 0) {
                    //One Week
                    fragment.typeView.setText(fragment.getString(R.string.text_week));
                } else {
                    //Multiple Weeks
                    fragment.typeView.setText(fragment.getString(R.string.text_weeks));
                }
                break;
            case 2:
                //Months
                if (position == 0) {
                    //One Month
                    fragment.typeView.setText(fragment.getString(R.string.text_month));
                } else {
                    //Multiple Months
                    fragment.typeView.setText(fragment.getString(R.string.text_months));
                }
                break;
        }
    }

    /**
     * Clearing the selection leaves the label unchanged.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
