/*
 * Holds the list of comments; its only getter returns the field itself, not a copy.
 */
package com.ixtazo.piebudget.model;

import java.util.List;

/**
 * The comments the server sends; the list stays null when the body has none.
 */
public class CommentsList {

	private List<Comment> comments;

	public List<Comment> getComments() {
		return comments;
	}

}
