/*
 * Receives comment delete, edit and reply actions; comment action dialogs pass it on to their
 * follow-up dialogs.
 */
package com.ixtazo.piebudget.view.accounts;

import com.ixtazo.piebudget.model.Comment;

//Responsible components will implement this
public interface CommentActionListener {
    void onCommentDeleted(long id);
    void onCommentEdited(Comment comment, long id);
    void onCommentReplied(Comment comment, long id);
}
