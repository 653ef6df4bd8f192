/*
 * Takes the day picked in a DatePickerDialog and merges it into the fragment's scheduledDate while
 * keeping that value's time of day. The result is stored in UTC and shown as a long date.
 */
package com.ixtazo.piebudget.view.accounts;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.ixtazo.piebudget.PieBudgetApplication;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

class DateSetListener implements DatePickerDialog.OnDateSetListener {

    final EditTransactionFragment fragment;

    DateSetListener(EditTransactionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        final Calendar cal = Calendar.getInstance();
        // The stored UTC value is turned back into local time before parsing, so the kept hour and
        // minute are local. On a parse error the calendar stays at the current time.
        if (fragment.scheduledDate != null) {
            try {
                final String sdate = PieBudgetApplication.utcToLocal(fragment.scheduledDate);
                Date date = dateFormat.parse(sdate);
                cal.setTime(date);
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
        }
        cal.set(Calendar.YEAR, year);
        // DatePicker months start at 0, as Calendar.MONTH does, so the value is set unchanged.
        cal.set(Calendar.MONTH, monthOfYear);
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        fragment.scheduledDate = dateFormat.format(cal.getTime());
        // We save the date in UTC.
        fragment.scheduledDate = PieBudgetApplication.localToUtc(fragment.scheduledDate);

        fragment.scheduledDateView.setText(PieBudgetApplication.utcToLongDate(fragment.scheduledDate));
    }
}
