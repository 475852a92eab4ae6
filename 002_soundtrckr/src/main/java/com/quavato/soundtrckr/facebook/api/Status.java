package com.quavato.soundtrckr.facebook.api;

/**
 * Request to post a message on the user's wall (/me/feed) or, given a friend id, on that friend's
 * wall (/<friendId>/feed).
 */
public class Status {
	String message;
	String friendId;

	/**
	 * With no friend id, the message goes on the user's own wall.
	 */
	public Status(String message) {
		this(message, null);
	}

	public Status(String message, String friendId) {
		this.message = message;
		this.friendId = friendId;
	}
}
