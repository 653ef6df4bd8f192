/*
 * Shows transaction rows from a cursor through SimpleCursorAdapter column binding and adds sticky
 * headers that group rows by the local calendar day of their created_at column. getHeaderId turns
 * that day into a number, so neighboring rows with the same number share one header, and
 * getHeaderView draws that header with the date as a long date title. Both header methods move the
 * shared cursor to the requested position before reading it.
 */
package com.ixtazo.piebudget.view.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtazo.piebudget.PieBudgetApplication;
import com.ixtazo.piebudget.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class TransactionGroupAdapter extends SimpleCursorAdapter implements StickyListHeadersAdapter {
    private LayoutInflater inflater = null;

    public TransactionGroupAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);

        this.mContext = context;
        this.mCursor = c;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public long getHeaderId(int position) {
        long id = 0;

        // A position the cursor cannot reach gives header id 0.
        if (mCursor.moveToPosition(position)) {
            String createdAt = mCursor.getString(mCursor.getColumnIndex("created_at")
            );

            assert createdAt != null;

            String localCreatedAt = PieBudgetApplication.utcToLocal(createdAt);

            // The local string is parsed with this pattern; if parsing fails, the calendar keeps
            // the current time and the row is grouped under today.
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Calendar calendar = Calendar.getInstance();
            try {
                calendar.setTime(formatter.parse(localCreatedAt));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            // Calendar.MONTH is zero-based, and the id is the year followed by the two-digit month
            // index and two-digit day, so month index 2 and day 7 add 0207 after the year.
            id = Long.parseLong(String.valueOf(year) + String.format("%02d", month) + String.format("%02d", day));
        }

        return id;
    }

    @Override
    public View getHeaderView(int position, View view, ViewGroup parent) {
        // Returns null when the cursor cannot reach the position.
        if (!mCursor.moveToPosition(position)) {
            view = null;
        } else {
            TransactionGroupHolder holder;

            if (view == null) {
                holder = new TransactionGroupHolder(this);
                view = inflater.inflate(R.layout.layout_listview_row_transaction_group, parent, false);

                assert view != null;

                holder.titleView = (TextView) view.findViewById(R.id.listview_row_transaction_group_textview_title);

                view.setTag(holder);
            } else {
                holder = (TransactionGroupHolder) view.getTag();
            }

            String createdAt = mCursor.getString(mCursor.getColumnIndex("created_at")
            );
            String title = PieBudgetApplication.utcToLongDate(createdAt);

            holder.titleView.setText(title);
        }

        return view;
    }
}
