/*
 * Handles the reply to a comment create or edit request for EditCommentDialogFragment, choosing
 * the toast text by whether commentId is -1. Failure closes only the progress dialog and leaves
 * the form open for another try. Success also passes the returned comment to the fragment's
 * CommentActionListener and closes the form.
 */
package com.ixtazo.piebudget.view.accounts;

import android.widget.Toast;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.model.Comment;

class SaveCommentRequestListener implements RequestListener<Comment> {

    final EditCommentDialogFragment dialogFragment;
    SaveCommentRequestListener(EditCommentDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        assert dialogFragment.getActivity() != null;
        dialogFragment.progressDialog.dismiss();

        if (dialogFragment.commentId == -1) {
            Toast.makeText(dialogFragment.getActivity(), dialogFragment.getText(R.string.toast_add_comment_error), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(dialogFragment.getActivity(), dialogFragment.getText(R.string.toast_edit_comment_error), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onRequestSuccess(Comment result) {
        assert dialogFragment.getActivity() != null;

        if (dialogFragment.commentId == -1) {
            Toast.makeText(dialogFragment.getActivity(), dialogFragment.getText(R.string.toast_add_comment_success), Toast.LENGTH_LONG).show();
            // The listener set through setListener must be non-null here. The parent id goes with
            // a new comment and the comment id with an edited one.
            dialogFragment.listener.onCommentEdited(result, dialogFragment.parentId);
        } else {
            Toast.makeText(dialogFragment.getActivity(), dialogFragment.getText(R.string.toast_edit_comment_success), Toast.LENGTH_LONG).show();
            dialogFragment.listener.onCommentReplied(result, dialogFragment.commentId);
        }

        dialogFragment.dismiss();
        // The progress dialog is dismissed after the fragment, so it stays up until the form is
        // gone.
        dialogFragment.progressDialog.dismiss();
    }
}
