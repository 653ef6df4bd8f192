/*
 * Read-only holder for one post: every field has a getter and none has a setter, so values arrive
 * only through direct field access.
 */
package com.ixtazo.piebudget.model;

/**
 * A blog post.
 */
public class Post {

	private long id;
	private String title;
	private String content;
	private String createdAt;
	private User user;

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public User getUser() {
		return user;
	}

}
