/*
 * Feeds the navigation drawer list with eleven fixed entries, mapping each position to a title
 * string and an icon drawable through two static tables. The constructor resolves every title into
 * labels, which set the item count and the item values, while getView reads the icon and title
 * straight from the tables by position. Positions 1 to 4 and 6 to 8 use an indented layout and the
 * rest use the plain one, so both tables and the indentation rule have to change together when
 * entries are added or moved.
 */
package com.ixtazo.piebudget.view.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixtazo.piebudget.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The position tables are boxed HashMaps rather than SparseArrays, so this lint check is
 * suppressed.
 */
@SuppressLint("UseSparseArrays")
public class NavigationDrawerAdapter extends BaseAdapter {
    /**
     * Both tables are keyed by drawer position 0 to 10 and must hold the same keys, since getView
     * looks up both for each row.
     */
    private static final Map<Integer, Integer> iconResIds;
    private static final Map<Integer, Integer> titleResIds;

    static {
        Map<Integer, Integer> titles = new HashMap<>();
        titles.put(0, R.string.title_fragment_personal);
        titles.put(1, R.string.title_fragment_accounts_list);
        titles.put(2, R.string.title_fragment_incomes_list);
        titles.put(3, R.string.title_fragment_envelopes_list);
        titles.put(4, R.string.title_fragment_payments_list);
        titles.put(5, R.string.title_fragment_house_detail);
        titles.put(6, R.string.title_fragment_accounts_list);
        titles.put(7, R.string.title_fragment_envelopes_list);
        titles.put(8, R.string.title_fragment_payments_list);
        titles.put(9, R.string.title_fragment_blog);
        titles.put(10, R.string.title_fragment_settings);
        titleResIds = Collections.unmodifiableMap(titles);

        Map<Integer, Integer> icons = new HashMap<>();
        icons.put(0, R.drawable.ic_person_grey600_24dp);
        icons.put(1, R.drawable.ic_account_balance_grey600_24dp);
        icons.put(2, R.drawable.ic_local_atm_grey600_24dp);
        icons.put(3, R.drawable.ic_email_grey600_24dp);
        icons.put(4, R.drawable.ic_style_grey600_24dp);
        icons.put(5, R.drawable.ic_group_grey600_24dp);
        icons.put(6, R.drawable.ic_account_balance_grey600_24dp);
        icons.put(7, R.drawable.ic_email_grey600_24dp);
        icons.put(8, R.drawable.ic_style_grey600_24dp);
        icons.put(9, R.drawable.ic_public_grey600_24dp);
        icons.put(10, R.drawable.ic_settings_grey600_24dp);
        iconResIds = Collections.unmodifiableMap(icons);
    }

    private LayoutInflater inflater = null;
    private ArrayList<String> labels = null;

    public NavigationDrawerAdapter(Context context) {
        inflater = LayoutInflater.from(context);

        // Reads title keys 0 to size-1 by index, so the keys must run from 0 with no gaps, and
        // label i then belongs to drawer position i.
        labels = new ArrayList<>(titleResIds.size());
        for (int i = 0; i < NavigationDrawerAdapter.titleResIds.size(); ++i) {
            int titleResId = NavigationDrawerAdapter.titleResIds.get(i);
            labels.add(i, context.getResources().getText(titleResId).toString());
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Type 1 (indented) for positions 1, 2, 3, 4, 6, 7 and 8, and type 0 for positions 0, 5, 9 and
     * 10.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 1 || position == 3 || position == 2 || position == 4 || position == 6 || position == 7 ||
                position == 8) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public Object getItem(int position) {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The entries never change, so the position serves as a stable id.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Recycled views come from the same type, so the tag cast matches the holder made for that
        // layout.
        int type = getItemViewType(position);

        if (type == 0) {
            NavigationDrawerHolder holder;

            if (view == null) {
                view = inflater.inflate(R.layout.layout_listview_row_navigation_drawer_item, parent, false);
                holder = new NavigationDrawerHolder(this, view);

                assert view != null;

                view.setTag(holder);
            } else {
                holder = (NavigationDrawerHolder) view.getTag();
            }

            holder.imageView.setBackgroundResource(iconResIds.get(position));
            holder.titleView.setText(titleResIds.get(position));
        } else {
            IndentedNavigationDrawerHolder holder;

            if (view == null) {
                view = inflater.inflate(R.layout.layout_listview_row_navigation_drawer_item_indented, parent, false);
                holder = new IndentedNavigationDrawerHolder(this, view);

                assert view != null;

                view.setTag(holder);
            } else {
                holder = (IndentedNavigationDrawerHolder) view.getTag();
            }

            holder.imageView.setBackgroundResource(iconResIds.get(position));
            holder.titleView.setText(titleResIds.get(position));
        }

        return view;
    }
}
