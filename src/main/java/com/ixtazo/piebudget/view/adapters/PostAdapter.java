/*
 * Backs an in-memory list of blog posts that addPosts appends to and clear empties, each followed
 * by notifyDataSetChanged so the list redraws. getView inflates a single row layout, caches its
 * views in a PostHolder tag, and fills in the title, the HTML-rendered content and the creation
 * time as a long date.
 */
package com.ixtazo.piebudget.view.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixtazo.piebudget.PieBudgetApplication;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.model.Post;

import java.util.ArrayList;
import java.util.List;

public class PostAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<Post> posts;

    public PostAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        posts = new ArrayList<>();
    }

    public void clear() {
        posts.clear();

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return posts.size();
    }

    @Override
    public Object getItem(int position) {
        return posts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the post's own id, so each id stays with its post and does not depend on its
        // position.
        return posts.get(position).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        PostHolder holder;

        // There is only one row layout, so any recycled view carries a PostHolder tag.
        if (view == null) {
            view = inflater.inflate(R.layout.layout_listview_row_post, parent, false);
            holder = new PostHolder(this, view);

            assert view != null;

            view.setTag(holder);
        } else {
            holder = (PostHolder) view.getTag();
        }

        Post post = (Post) getItem(position);
        holder.contentView.setText(Html.fromHtml(post.getContent()));
        holder.createdAtView.setText(PieBudgetApplication.utcToLongDate(post.getCreatedAt()));
        holder.titleView.setText(post.getTitle());

        return view;
    }

    public void addPosts(List<Post> posts) {
        this.posts.addAll(posts);

        notifyDataSetChanged();
    }
}
