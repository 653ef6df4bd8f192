/*
 * Reports the result of a comment delete request back to the comment dialog that started it. Both
 * outcomes show a long toast, dismiss the dialog and then dismiss its progress dialog. Only the
 * success path tells the dialog's listener which comment id was deleted.
 */
package com.ixtazo.piebudget.view.accounts;

import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.persistence.exception.SpiceException;
import android.widget.Toast;

import com.ixtazo.piebudget.R;

/**
 * Callback for the service used to delete comments.
 */
class DeleteCommentCallback implements RequestListener<Void> {

    /**
     * The dialog whose progress dialog, listener and comment id this callback reads; the click
     * listener stores the progress dialog on it before the request is sent.
     */
    final DeleteCommentDialog commentFragment;

    /**
     * Creates a new callback and stores the provided dialog fragment.
     *
     * @param fragment the fragment to store
     */
    DeleteCommentCallback(DeleteCommentDialog fragment) {
        this.commentFragment = fragment;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        assert commentFragment.getActivity() != null;

        Toast.makeText(commentFragment.getActivity(), commentFragment.getText(R.string.toast_delete_comment_error),
                Toast.LENGTH_LONG).show();
        commentFragment.dismiss();

        // The progress dialog shown by the click listener is closed last, after the dialog itself.
        commentFragment.progressDialog.dismiss();
    }

    @Override
    public void onRequestSuccess(Void ignored) {
        assert commentFragment.getActivity() != null;

        // The listener gets the comment id before the dialog is dismissed; the failure path never
        // calls it.
        Toast.makeText(commentFragment.getActivity(), commentFragment.getText(R.string.toast_delete_comment_success),
                Toast.LENGTH_LONG).show();

        // Deleted successfully, notify
        commentFragment.listener.onCommentDeleted(commentFragment.commentId);
        commentFragment.dismiss();

        commentFragment.progressDialog.dismiss();
    }
}
