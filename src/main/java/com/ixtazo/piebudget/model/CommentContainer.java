/*
 * Holds one Comment under the field name comment, set only through setComment.
 */
package com.ixtazo.piebudget.model;

/**
 * Wraps a single Comment, which stays null until setComment is called.
 */
public class CommentContainer {

	private Comment comment;

	public void setComment(Comment comment) {
		this.comment = comment;
	}

}
