/*
 * A comment on a station or a user, with its text, type, creation timestamp and owner's image URL.
 */
package com.quavato.soundtrckr.data;

public class Comment {
	private String comment;
	private String type;
	private String createdTs;
	private String ownerImageURL;
	/**
	 * Sent as objectId by getAddCommentUrl and as id by the update, delete, inbox-delete and mark
	 * requests, so it must be set before any of those.
	 */
	private int object_id;

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCreatedTs() {
		return createdTs;
	}

	public void setCreatedTs(String createdTs) {
		this.createdTs = createdTs;
	}

	public String getOwnerImageURL() {
		return ownerImageURL;
	}

	public void setOwnerImageURL(String ownerImageURL) {
		this.ownerImageURL = ownerImageURL;
	}

	public void setObject_id(int object_id) {
		this.object_id = object_id;
	}

	public String getType() {
		return type;
	}

	public int getObject_id() {
		return object_id;
	}
}
