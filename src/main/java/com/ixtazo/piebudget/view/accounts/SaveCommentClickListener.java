/*
 * Submits the comment form of EditCommentDialogFragment. If the content is valid, it stores the
 * text, shows a new progress dialog and sends either a create or an edit request through the
 * fragment's SpiceManager, with SaveCommentRequestListener handling the reply. Invalid content
 * only shakes the field.
 */
package com.ixtazo.piebudget.view.accounts;

import android.app.ProgressDialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.helper.AnalyticsTracker;
import com.ixtazo.piebudget.helper.AppPreferences;
import com.ixtazo.piebudget.model.Comment;
import com.ixtazo.piebudget.request.EditCommentRequest;
import com.ixtazo.piebudget.request.PostCommentRequest;

class SaveCommentClickListener implements View.OnClickListener {

    final EditCommentDialogFragment dialogFragment;

    SaveCommentClickListener(EditCommentDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onClick(View v) {
        assert dialogFragment.contentEditText.getText() != null;

        Animation shake = AnimationUtils.loadAnimation(dialogFragment.getActivity(), R.anim.shake_animation);
        assert shake != null;

        boolean valid = dialogFragment.contentEditText.testValidity();

        if (!dialogFragment.contentEditText.testValidity()) {
            dialogFragment.contentEditText.startAnimation(shake);
        }

        if (valid) {

            dialogFragment.content = dialogFragment.contentEditText.getText().toString();
            String authToken = AppPreferences.getAuthToken(dialogFragment.getActivity());

            // A fresh progress dialog is created for every valid submit and stored on the
            // fragment, where SaveCommentRequestListener dismisses it.
            dialogFragment.progressDialog = new ProgressDialog(dialogFragment.getActivity());
            dialogFragment.progressDialog.setMessage(dialogFragment.getResources().getText(R.string.text_loading));
            dialogFragment.progressDialog.show();

            Comment comment = new Comment();
            comment.setContent(dialogFragment.content);
            // In edit mode, parentId and postId were absent from the arguments and are 0.
            comment.setParentId(dialogFragment.parentId);
            comment.setPostId(dialogFragment.postId);

            // A commentId of -1 means a new comment, so it is posted; any other value edits that
            // comment by id.
            if (dialogFragment.commentId == -1) {

                AnalyticsTracker.trackEvent("Edit Comment Screen", "Comments", "Create");

                // Both requests share the key "edit_comment" and the same listener type.
                dialogFragment.spiceManager.execute(new PostCommentRequest(comment, authToken), "edit_comment", -1L, new SaveCommentRequestListener(dialogFragment));

            } else {

                AnalyticsTracker.trackEvent("Edit Comment Screen", "Comments", "Edit");

                dialogFragment.spiceManager.execute(new EditCommentRequest(comment, dialogFragment.commentId, authToken), "edit_comment", -1L, new SaveCommentRequestListener(dialogFragment));
            }
        }
    }
}
