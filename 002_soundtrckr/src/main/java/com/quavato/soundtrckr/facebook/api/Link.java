package com.quavato.soundtrckr.facebook.api;

/**
 * Request to post a link on the user's wall (Graph path /me/feed). Null parts are left out of the
 * post.
 */
public class Link {
	String link;
	String picture;
	String name;
	String caption;
	String description;
	String message;
	String source;

	/**
	 * Caption, description, message and source are null, so the post sends only link, picture and
	 * name.
	 */
	public Link(String link, String picture, String name) {
		this(link, picture, name, null, null, null, null);
	}

	public Link(String link, String picture, String name, String caption, String description, String message, String source) {
		this.link = link;
		this.picture = picture;
		this.name = name;
		this.caption = caption;
		this.description = description;
		this.message = message;
		this.source = source;
	}
}
