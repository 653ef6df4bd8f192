/*
 * Holds the list of posts, returned by getPosts as the same object.
 */
package com.ixtazo.piebudget.model;

import java.util.List;

/**
 * The posts the server sends; the list stays null when the body has none.
 */
public class PostsList {

	private List<Post> posts;

	public List<Post> getPosts() {
		return posts;
	}

}
