/*
 * Opens an empty comment editor for the fragment's post when clicked, with the fragment as the
 * editor's listener.
 */
package com.ixtazo.piebudget.view.accounts;

import android.view.View;

import com.ixtazo.piebudget.PieBudgetApplication;

class AddCommentClickListener implements View.OnClickListener {
    final CommentsFragment fragment;

    AddCommentClickListener(CommentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The editor is shown under the tag "dialog", the tag CommentsFragment looks up to
        // reattach itself as listener after it is recreated.
        EditCommentDialogFragment dialog = EditCommentDialogFragment.newInstance(-1, fragment.postId);
        dialog.setListener(fragment);
        if (PieBudgetApplication.isTablet(fragment.getActivity()))
            dialog.show(fragment.getParentFragment().getFragmentManager(), "dialog");
        else
            dialog.show(fragment.getFragmentManager(), "dialog");
    }
}
