package com.quavato.soundtrckr.facebook.api;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Request for the user's friend list (Graph path /me/friends).
 */
public class Friends {

	/**
	 * The reply of a Friends request: enumerates one Result per friend, each giving that friend's
	 * id and name.
	 */
	public static class Result implements Enumeration {
		private String id;
		private String name;
		/**
		 * Only the outer Result built by dispatch fills this list. A per-friend Result keeps it
		 * empty.
		 */
		private Vector friends = new Vector();
		/**
		 * The cursor is never reset, so a Result can be enumerated only once.
		 */
		private int index;

		Result() {
		}

		Result(String id, String name) {
			this.id = id;
			this.name = name;
		}

		void addFriend(Result friend) {
			friends.addElement(friend);
		}

		public boolean hasMoreElements() {
			return index < friends.size();
		}

		public Object nextElement() {
			return friends.elementAt(index++);
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}
}
