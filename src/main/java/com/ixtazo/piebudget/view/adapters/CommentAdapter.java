/*
 * Backs a comment list in which each top-level comment (parent id -1) is followed by its replies,
 * and draws the two kinds with separate row layouts. Callers fill it with addComment, addComments
 * or insertReply and change it with removeComment and updateComment, and each of these ends in
 * notifyDataSetChanged so the list redraws. getItemViewType splits rows by parent id, and getView
 * picks the matching layout and holder from that type. Rows are clickable only while the user is
 * signed in.
 */
package com.ixtazo.piebudget.view.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.ixtazo.piebudget.PieBudgetApplication;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.model.Comment;
import com.ixtazo.piebudget.model.User;
import com.ixtazo.piebudget.view.widget.CircleTransformation;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Rows in display order; the thread grouping holds only while insertReply keeps each reply
     * after its parent.
     */
    private ArrayList<Comment> comments;
    private Context context;

    public CommentAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        comments = new ArrayList<>();
    }

    public void clear() {
        comments.clear();

        notifyDataSetChanged();
    }

    /**
     * The id must be present, because indexOfComment returns the list size for an unknown id and
     * getItem is then called with that index. Removing a top-level comment turns its replies into
     * top-level ones, so they go on showing with the top-level layout.
     */
    public void removeComment(long id) {
        int position = indexOfComment(id);
        Comment comment = (Comment) getItem(position);
        comments.remove(position);
        if (comment.getParentId() == -1) {
            for (Comment c : comments) {
                if (c.getParentId() == comment.getId()) {
                    c.setParentId(-1L); //turn comment into standard comment if main comment was removed
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Puts the reply at the end of its parent's thread by scanning from just after the parent and
     * inserting before the first top-level comment found. Example: with [A, a1, B] and a reply to
     * A, the scan checks index 1 (a1, a reply) and then index 2 (B), so the list becomes [A, a1,
     * reply, B]. When the parent's thread is last, or the parent id is unknown so the scan starts
     * past the end, the reply is appended.
     */
    public void insertReply(long parentId, Comment comment) {
        boolean inserted = false;
        for (int i = indexOfComment(parentId) + 1; i < comments.size(); i++) {
            if (comments.get(i).getParentId() == -1) {
                comments.add(i, comment); //add reply before the next main comment
                inserted = true;
                break;
            }
        }
        if (!inserted) {
            comments.add(comment); //no main comment follows the parent's thread
        }

        notifyDataSetChanged();
    }

    public void addComment(Comment comment) {
        comments.add(comment);

        notifyDataSetChanged();
    }

    public void addComments(List<Comment> comments) {
        this.comments.addAll(comments);

        notifyDataSetChanged();
    }

    /**
     * Linear search by id that returns the list size, one past the last index, when no comment
     * matches; an empty list gives 0.
     */
    public int indexOfComment(long id) {
        int index = 0;
        for (Comment comment : comments) {
            if (comment.getId() == id) {
                break;
            }
            ++index;
        }
        return index;
    }

    /**
     * Copies only the content of the given comment onto the stored one, and its other fields are
     * ignored.
     */
    public void updateComment(long id, Comment comment) {
        Comment _comment = (Comment) getItem(indexOfComment(id));
        _comment.setContent(comment.getContent());

        notifyDataSetChanged();
    }

    /**
     * Two types make the list recycle top-level and reply rows separately, so the holder cast in
     * getView matches the recycled view.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Comment comment = (Comment) getItem(position);

        if (comment.getParentId() != -1) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return comments.get(position).getId();
    }

    /**
     * Every row gets the same answer: enabled only while the user is signed in, checked again on
     * each call.
     */
    @Override
    public boolean isEnabled(int position) {
        boolean isEnabled;

        if (PieBudgetApplication.isSignedIn(context)) {
            isEnabled = true;
        } else {
            isEnabled = false;
        }

        return isEnabled;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled view always comes from the same type, so its tag is the holder class created
        // for that type.
        int type = getItemViewType(position);

        if (type == 0) {
            CommentHolder holder;

            if (view == null) {
                view = inflater.inflate(R.layout.layout_listview_row_comment, parent, false);
                holder = new CommentHolder(this, view);

                assert view != null;

                view.setTag(holder);
            } else {
                holder = (CommentHolder) view.getTag();
            }

            Comment comment = (Comment) getItem(position);
            User user = comment.getUser();
            // Content is rendered as HTML, and the avatar is cropped to a circle with a
            // placeholder shown until the image loads.
            holder.contentView.setText(Html.fromHtml(comment.getContent()));
            holder.createdAtView.setText(PieBudgetApplication.utcToDateTime(comment.getCreatedAt()));
            holder.firstNameView.setText(user.getFirstName());
            holder.lastNameView.setText(user.getLastName());

            Glide.with(context)
                    .load(user.getImageUrl())
                    .transform(new BitmapTransformation[]{new CircleTransformation(context)})
                    .placeholder(R.drawable.ic_person_small)
                    .crossFade()
                    .into(holder.pictureView);
        } else {
            IndentedCommentHolder holder;

            if (view == null) {
                view =
                        inflater.inflate(R.layout.layout_listview_row_comment_indented, parent, false);
                holder = new IndentedCommentHolder(this, view);

                assert view != null;

                view.setTag(holder);
            } else {
                holder = (IndentedCommentHolder) view.getTag();
            }

            Comment comment = (Comment) getItem(position);
            User user = comment.getUser();
            holder.contentView.setText(Html.fromHtml(comment.getContent()));
            holder.createdAtView
                    .setText(PieBudgetApplication.utcToDateTime(comment.getCreatedAt()));
            holder.firstNameView.setText(user.getFirstName());
            holder.lastNameView.setText(user.getLastName());

            Glide.with(context)
                    .load(user.getImageUrl())
                    .transform(new BitmapTransformation[]{new CircleTransformation(context)})
                    .placeholder(R.drawable.ic_person_small)
                    .crossFade()
                    .into(holder.pictureView);
        }

        return view;
    }
}
