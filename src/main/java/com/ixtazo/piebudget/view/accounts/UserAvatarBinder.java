package com.ixtazo.piebudget.view.accounts;

import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.view.widget.CircleTransformation;

/**
 * Binder loading the user avatar image from its url
 * into the given ImageView.
 *
 * @see UsersListFragment
 */
class UserAvatarBinder implements SimpleCursorAdapter.ViewBinder {

    final UsersListFragment owner;

    /**
     * Constructor saves a reference to the owning fragment.
     *
     * @param owner the owning fragment
     */
    UserAvatarBinder(final UsersListFragment owner) {
        this.owner = owner;
    }

    /**
     * Only image_url_small is handled. Returning false for every other column leaves those columns
     * to SimpleCursorAdapter's default text binding. The chain receives the row URL, a
     * CircleTransformation and the ic_person_small drawable for the ImageView.
     */
    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

        boolean handled = true;

        if (columnIndex == cursor.getColumnIndex("image_url_small")) {

            String url = cursor.getString(columnIndex);

            Glide.with(owner)
                    .load(url)
                    .transform(new BitmapTransformation[]{
                            new CircleTransformation(owner.getActivity())
                    })
                    .placeholder(R.drawable.ic_person_small)
                    .crossFade()
                    .into((ImageView) view);
        } else
            handled = false;

        return handled;
    }
}
