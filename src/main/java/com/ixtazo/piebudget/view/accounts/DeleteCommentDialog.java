/*
 * Asks the user to confirm deleting a comment. It holds the comment id from its arguments, a spice
 * manager that runs between onStart and onStop, and the CommentActionListener supplied by
 * CommentsFragment. The submit click handler is attached in onStart, after the dialog has been
 * created.
 */
package com.ixtazo.piebudget.view.accounts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Button;

import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.helper.AnalyticsTracker;
import com.ixtazo.piebudget.service.SpiceService;
import com.octo.android.robospice.SpiceManager;

public class DeleteCommentDialog extends DialogFragment {
    /**
     * Stays -1 when the fragment has no arguments.
     */
    long commentId = -1;
    ProgressDialog progressDialog;
    SpiceManager spiceManager;
    /**
     * Set by the caller before showing; CommentsFragment sets it again after recreation.
     */
    CommentActionListener listener;

    public static DeleteCommentDialog newInstance(long commentId) {
        DeleteCommentDialog fragment = new DeleteCommentDialog();
        Bundle bundle = new Bundle();
        bundle.putLong("id", commentId);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setListener(CommentActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            commentId = getArguments().getLong("id");
        }
        spiceManager = new SpiceManager(SpiceService.class);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        assert getActivity() != null;
        // Both buttons are built with null listeners; the submit button's handler is replaced in
        // onStart.
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.title_dialog_delete_comment)).setPositiveButton(R.string.text_submit, null).setNegativeButton(R.string.text_cancel, null).create();
        AnalyticsTracker.trackScreen("Delete Comment Screen");
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The manager is started before the click handler is attached, so a delete request can run
        // as soon as submit is pressed.
        spiceManager.start(getActivity());
        // Set the listener here so the dialog stays open until the request finishes
        AlertDialog dialog = (AlertDialog) getDialog();
        // DialogFragment shows its dialog in super.onStart, so the button exists only after that
        // call.
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assert button != null;
        button.setOnClickListener(new DeleteCommentClickListener(this));
    }

    @Override
    public void onStop() {
        super.onStop();
        spiceManager.shouldStop();
    }
}
