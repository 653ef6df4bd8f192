/*
 * Lists subscription offers as SkuDetails entries, added one at a time through addSkuDetails, and
 * shows each one's title, price and description in a single row layout. Row views are cached in a
 * SubscriptionHolder stored as the view's tag and reused when the list recycles a row.
 */
package com.ixtazo.piebudget.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.helper.billing.SkuDetails;

import java.util.ArrayList;

public class SubscriptionAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<SkuDetails> subscriptions;

    public SubscriptionAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        subscriptions = new ArrayList<>();
    }

    /**
     * A null entry is skipped and no change is signalled; duplicates are not checked, so an entry
     * added twice appears twice.
     */
    public void addSkuDetails(SkuDetails subscription) {
        if (subscription != null) {
            subscriptions.add(subscription);

            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return subscriptions.size();
    }

    @Override
    public Object getItem(int position) {
        return subscriptions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, since no id is read from the entry.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        SubscriptionHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.layout_listview_row_subscription, parent, false);
            holder = new SubscriptionHolder(this, view);

            assert view != null;

            view.setTag(holder);
        } else {
            holder = (SubscriptionHolder) view.getTag();
        }

        SkuDetails subscription = (SkuDetails) getItem(position);
        holder.titleView.setText(subscription.getTitle());
        holder.priceView.setText(subscription.getPrice());
        holder.descriptionView.setText(subscription.getDescription());

        return view;
    }
}
