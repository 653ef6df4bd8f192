/*
 * Caches the title, content and date views of a post row, found once at inflation and kept as the
 * row's tag so PostAdapter.getView can refill recycled rows.
 */
package com.ixtazo.piebudget.view.adapters;

import android.view.View;
import android.widget.TextView;

import com.ixtazo.piebudget.R;

class PostHolder {
    final PostAdapter adapter;
    public final TextView contentView;
    public final TextView createdAtView;
    public final TextView titleView;

    public PostHolder(PostAdapter adapter, View view) {
        this.adapter = adapter;

        contentView = (TextView) view.findViewById(R.id.listview_row_post_textview_content);
        createdAtView = (TextView) view.findViewById(R.id.listview_row_post_textview_created_at);
        titleView = (TextView) view.findViewById(R.id.listview_row_post_textview_title);
    }
}
