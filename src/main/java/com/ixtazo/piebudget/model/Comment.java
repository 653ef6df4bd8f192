/*
 * Holds one comment's values. id, userId, createdAt and user have getters but no setters, so they
 * arrive only by direct field access, while callers set only parentId, postId and content.
 */
package com.ixtazo.piebudget.model;

/**
 * A comment on a blog post; a parentId of -1 marks a top-level comment, any other the comment it replies to.
 */
public class Comment {

	private long id;
	private long parentId;
	private long postId;
	private String userId;
	private String content;
	private String createdAt;
	/**
	 * The author object, carried alongside userId; nothing here keeps the two in step.
	 */
	private User user;

	public long getId() {
		return id;
	}

	public long getParentId() {
		return parentId;
	}

	public long getPostId() {
		return postId;
	}

	public String getUserId() {
		return userId;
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

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public void setPostId(long postId) {
		this.postId = postId;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
