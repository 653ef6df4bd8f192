/*
 * Caches the child views of a reply row from the indented comment layout, found once at inflation,
 * so CommentAdapter.getView can refill a recycled reply row through the view's tag. It has the
 * same fields as the top-level holder but reads the indented layout's view ids.
 */
package com.ixtazo.piebudget.view.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtazo.piebudget.R;

class IndentedCommentHolder {
    final CommentAdapter adapter;
    public final TextView contentView;
    public final TextView createdAtView;
    public final TextView firstNameView;
    public final ImageView pictureView;
    public final TextView lastNameView;

    public IndentedCommentHolder(CommentAdapter adapter, View view) {
        this.adapter = adapter;

        contentView = (TextView) view.findViewById(R.id.listview_row_comment_indented_textview_content);
        createdAtView = (TextView) view.findViewById(R.id.listview_row_comment_indented_textview_created_at);
        firstNameView = (TextView) view.findViewById(R.id.listview_row_comment_indented_textview_first_name);
        pictureView = (ImageView) view.findViewById(R.id.listview_row_comment_indented_image_picture);
        lastNameView = (TextView) view.findViewById(R.id.listview_row_comment_indented_textview_last_name);
    }
}
