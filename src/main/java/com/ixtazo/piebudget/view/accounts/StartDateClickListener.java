/*
 * Opens a DatePickerDialog on the fragment's scheduled day, or on today when none is set, and
 * hands the picked day to fragment.dateSetListener.
 */
package com.ixtazo.piebudget.view.accounts;

import android.app.DatePickerDialog;
import android.view.View;

import com.ixtazo.piebudget.PieBudgetApplication;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

class StartDateClickListener implements View.OnClickListener {

    final EditTransactionFragment fragment;

    StartDateClickListener(EditTransactionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        final Calendar cal = Calendar.getInstance();
        if (fragment.scheduledDate != null) {
            try {
                // scheduledDate is held in UTC, so it is converted to local time before the
                // pattern is parsed. If parsing fails, the dialog opens on the current day.
                final String sdate = PieBudgetApplication.utcToLocal(fragment.scheduledDate);
                Date date = dateFormat.parse(sdate);
                cal.setTime(date);
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
        }

        int year = cal.get(Calendar.YEAR);
        // Calendar months start at 0, which is what DatePickerDialog expects, so no adjustment is
        // made.
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(fragment.getActivity(),
                fragment.dateSetListener, year, month, day);
        dialog.show();
    }
}
