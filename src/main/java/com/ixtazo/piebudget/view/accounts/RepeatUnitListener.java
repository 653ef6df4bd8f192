/*
 * Updates typeView when the unit spinner changes, pairing the new unit with singular or plural
 * wording taken from periodSpinner's current position. PeriodUnitListener writes the same label
 * from the other spinner, so a change to either spinner keeps it current.
 */
package com.ixtazo.piebudget.view.accounts;

import android.view.View;
import android.widget.AdapterView;

import com.ixtazo.piebudget.R;

class RepeatUnitListener implements AdapterView.OnItemSelectedListener {

    final EditTransactionFragment fragment;

    RepeatUnitListener(EditTransactionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The period is read from periodSpinner because this event only carries the unit position.
        int s = fragment.periodSpinner.getSelectedItemPosition();
        // Unit positions 0, 1 and 2 map to days, weeks and months; any other position keeps the
        // current label. A period position of 0 gives the singular string and any other gives the
        // plural.
        switch (position) {
            case 0:
                //Days
                if (s == 0) {
                    //One Day
                    fragment.typeView.setText(fragment.getString(R.string.text_day));
                } else {
                    //Multiple Days
                    fragment.typeView.setText(fragment.getString(R.string.text_days));
                }
                break;
            case 1:
                //Weeks
                if (s == 0) {
                    //One Week
                    fragment.typeView.setText(fragment.getString(R.string.text_week));
                } else {
                    //Multiple Weeks
                    fragment.typeView.setText(fragment.getString(R.string.text_weeks));
                }
                break;
            case 2:
                //Months
                if (s == 0) {
                    //One Month
                    fragment.typeView.setText(fragment.getString(R.string.text_month));
                } else {
                    //Multiple Months
                    fragment.typeView.setText(fragment.getString(R.string.text_months));
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
