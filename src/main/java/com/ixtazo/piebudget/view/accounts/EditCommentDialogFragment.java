/*
 * Shows a form for writing a new comment or editing an existing one. It holds the state
 * SaveCommentClickListener and SaveCommentRequestListener work on: the text field, the ids, the
 * progress dialog, the SpiceManager and the callback listener. The factory used decides the mode:
 * content plus id edits a comment, and parent id plus post id adds one. A commentId of -1 marks
 * the add case throughout. The SpiceManager runs from onStart to onStop, and the confirm button is
 * wired in onStart.
 */
package com.ixtazo.piebudget.view.accounts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.andreabaccega.widget.FormEditText;
import com.octo.android.robospice.SpiceManager;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.helper.AnalyticsTracker;
import com.ixtazo.piebudget.service.SpiceService;

public class EditCommentDialogFragment extends DialogFragment {

    SpiceManager spiceManager;

    String content;
    /**
     * -1 means a new comment. The value comes from the "id" argument, with -1 as the default.
     */
    long commentId;
    long parentId;
    long postId;

    /**
     * Must be set through setListener before a request succeeds, since SaveCommentRequestListener
     * calls it without a null check.
     */
    CommentActionListener listener;
    FormEditText contentEditText;
    /**
     * Created by SaveCommentClickListener on each valid submit and dismissed by
     * SaveCommentRequestListener.
     */
    ProgressDialog progressDialog;

    public static EditCommentDialogFragment newInstance(String content, long id) {

        EditCommentDialogFragment fragment = new EditCommentDialogFragment();

        Bundle arguments = new Bundle();
        arguments.putString("content", content);
        arguments.putLong("id", id);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Puts no "id" into the arguments, so onCreate reads commentId as -1 and the dialog opens in
     * add mode.
     */
    public static EditCommentDialogFragment newInstance(long parentId, long postId) {
        EditCommentDialogFragment fragment = new EditCommentDialogFragment();

        Bundle arguments = new Bundle();
        arguments.putLong("parent_id", parentId);
        arguments.putLong("post_id", postId);
        fragment.setArguments(arguments);

        return fragment;
    }

    public void setListener(CommentActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null) {
            content = getArguments().getString("content");
            // With the edit factory, parent_id and post_id are absent and read as 0. With the add
            // factory, content is absent and stays null.
            commentId = getArguments().getLong("id", -1);
            parentId = getArguments().getLong("parent_id");
            postId = getArguments().getLong("post_id");
        }

        spiceManager = new SpiceManager(SpiceService.class);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        assert getActivity() != null;

        String title;

        if (commentId == -1) {
            title = getString(R.string.title_dialog_add_comment);;
        } else {
            title = getString(R.string.title_dialog_edit_comment);
        }

        View root = getActivity().getLayoutInflater().inflate(R.layout.fragment_edit_comment, null);
        assert root != null;

        TextView titleTextView = (TextView) root.findViewById(R.id.fragment_edit_comment_textview_title);
        titleTextView.setText(title);

        contentEditText = (FormEditText) root.findViewById(R.id.fragment_edit_comment_edittext_content);

        // Only edit mode prefills the field; add mode starts empty.
        if (commentId != -1) {
            contentEditText.setText(content);
        }

        // Setup the dialog
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(root)
                .setPositiveButton(R.string.text_submit, null)
                .setNegativeButton(R.string.text_cancel, null)
                .create();

        AnalyticsTracker.trackScreen("Edit Comment Screen");
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Started when the fragment starts, so submitted requests can run; onStop pairs it with
        // shouldStop.
        spiceManager.start(getActivity());

        AlertDialog dialog = (AlertDialog) getDialog();
        Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);

        assert positiveButton != null;
        // Wired after super.onStart() so the button exists. Replacing its listener keeps the
        // dialog open until the request answers.
        positiveButton.setOnClickListener(new SaveCommentClickListener(this));
    }

    @Override
    public void onStop() {
        super.onStop();
        spiceManager.shouldStop();
    }
}
