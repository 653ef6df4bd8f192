/*
 * Starts deleting the dialog's comment when its button is clicked. It logs an analytics event,
 * shows a loading progress dialog and hands the dialog's spice manager a delete request that
 * carries the comment id and the stored auth token. The result goes to a callback that closes both
 * dialogs.
 */
package com.ixtazo.piebudget.view.accounts;

import android.app.ProgressDialog;
import android.view.View;

import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.request.DeleteCommentRequest;
import com.ixtazo.piebudget.helper.AnalyticsTracker;
import com.ixtazo.piebudget.helper.AppPreferences;

/**
 * OnClick listener for the deletion of comments
 */
class DeleteCommentClickListener implements View.OnClickListener {

    final DeleteCommentDialog commentFragment;

    /**
     * Creates a new OnClick listener and stores the provided dialog fragment.
     *
     * @param fragment the fragment to store
     */
    DeleteCommentClickListener(DeleteCommentDialog fragment) {
        this.commentFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AnalyticsTracker.trackEvent("Delete Comment Screen",
                "Comments",
                "Delete");

        final String authToken = AppPreferences.getAuthToken(commentFragment.getActivity());

        // Create progress dialog
        commentFragment.progressDialog = new ProgressDialog(commentFragment.getActivity());
        commentFragment.progressDialog.setMessage(commentFragment.getResources().getText(R.string.text_loading));
        // The progress dialog is stored on the dialog before the request runs, because the
        // callback dismisses it from there.
        commentFragment.progressDialog.show();

        // Requests are sent under the cache key "delete_comment" with a cache duration of -1.
        commentFragment.spiceManager.execute(
                new DeleteCommentRequest(commentFragment.commentId, authToken),
                "delete_comment",
                -1L,
                new DeleteCommentCallback(commentFragment));
    }
}
