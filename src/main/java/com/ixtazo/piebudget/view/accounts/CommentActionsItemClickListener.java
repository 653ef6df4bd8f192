package com.ixtazo.piebudget.view.accounts;

import android.view.View;
import android.widget.AdapterView;

/**
 * Maps a tapped action row to the follow-up dialog and passes the action listener on to it.
 */
class CommentActionsItemClickListener implements AdapterView.OnItemClickListener {

    final CommentActionsDialogFragment dialog;

    /** Creates a new instance of {@link CommentActionsItemClickListener}
     *
     * @param dialog Parent {@link CommentActionsDialogFragment}
     */
    CommentActionsItemClickListener(CommentActionsDialogFragment dialog) {
        this.dialog = dialog;
    }

    /** Handles click on current dialog's actions associated with this listener
     *
     * @param parent Views associated with this listener
     * @param view Clicked views
     * @param position Clicked item's position in adapter
     * @param id Row id of clicked item
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EditCommentDialogFragment editFrag;
        DeleteCommentDialog deleteFrag;
        // Dismiss first; the follow-up dialog is shown on the same fragment manager under the tag
        // "dialog".
        dialog.dismiss();
        switch (position) {
            case 0:
                // Keeps threads one level deep. Comment 42 with parentId -1 gives 42; comment 50
                // under 42 also gives 42.
                editFrag = EditCommentDialogFragment.newInstance((dialog.parentId == -1) ? dialog.id : dialog.parentId,
                        dialog.postId);
                editFrag.setListener(dialog.listener);
                editFrag.show(dialog.getFragmentManager(), "dialog");
                break;
            case 1:
                editFrag = EditCommentDialogFragment.newInstance(dialog.content, dialog.id);
                editFrag.setListener(dialog.listener);
                editFrag.show(dialog.getFragmentManager(), "dialog");
                break;
            case 2:
                deleteFrag = DeleteCommentDialog.newInstance(dialog.id);
                deleteFrag.setListener(dialog.listener);
                deleteFrag.show(dialog.getFragmentManager(), "dialog");
                break;
        }
    }

}
