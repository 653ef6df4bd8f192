/*
 * Caches the title, price and description views of a subscription row, found once at inflation and
 * kept as the row's tag so SubscriptionAdapter.getView can refill recycled rows.
 */
package com.ixtazo.piebudget.view.adapters;

import android.view.View;
import android.widget.TextView;

import com.ixtazo.piebudget.R;

class SubscriptionHolder {
    final SubscriptionAdapter adapter;
    public final TextView titleView;
    public final TextView priceView;
    public final TextView descriptionView;

    public SubscriptionHolder(SubscriptionAdapter adapter, View v) {
        this.adapter = adapter;

        titleView = (TextView) v.findViewById(R.id.listview_row_subscription_textview_title);
        priceView = (TextView) v.findViewById(R.id.listview_row_subscription_textview_price);
        descriptionView = (TextView) v.findViewById(R.id.listview_row_subscription_textview_description);
    }
}
