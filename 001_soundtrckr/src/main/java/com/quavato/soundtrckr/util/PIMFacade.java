/*
 * Reads the device contact list read-only through the PIM API and keeps contacts that have a first
 * email value. It returns them either as one comma-joined string or as a Vector of Friend objects.
 * Both methods open and enumerate the list the same way and return null when either step fails.
 * Errors on a single contact are swallowed, so one bad entry does not stop the scan.
 */
package com.quavato.soundtrckr.util;

import com.quavato.soundtrckr.data.Friend;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMList;

public class PIMFacade {

	/**
	 * Appends each contact's first email after a comma: emails a and b give "a,b". Returns null
	 * when no contact has an email.
	 */
	public static String reteiveEmailAddresses() {

		PIMList contactList = null;

		try {
			contactList = PIM.getInstance().openPIMList(PIM.CONTACT_LIST,
					PIM.READ_ONLY);
		} catch (PIMException pime) {
			pime.printStackTrace();
		}

		if (contactList == null)
			return null;

		Enumeration contacts;
		try {
			contacts = contactList.items();
		} catch (PIMException pime) {
			pime.printStackTrace();
			return null;
		}

		String returnString = null;
		while (contacts.hasMoreElements()) {
			Contact contact = (Contact) contacts.nextElement();
			try {
				// Index 0 asks for the first email value. A contact with none makes this call
				// throw, and the empty catch below skips that contact.
				String email = contact.getString(Contact.EMAIL, 0);
				if (email != null) {
					System.out.println("EMAIL FROM ADDRESSBOOK " + email);
					if (returnString == null) {
						returnString = email;
					} else {
						returnString = returnString + "," + email;
					}
				}
			} catch (Exception e) {
				;
			}

		}
		
		return returnString;
	}
	
	/**
	 * Returns an empty Vector when no contact has an email, but null when the list cannot be
	 * opened or enumerated.
	 */
	public static Vector retriveContacts() {
		Vector friends = new Vector();
		PIMList contactList = null;

		try {
			contactList = PIM.getInstance().openPIMList(PIM.CONTACT_LIST,
					PIM.READ_ONLY);
		} catch (PIMException pime) {
			pime.printStackTrace();
		}

		if (contactList == null)
			return null;

		Enumeration contacts;
		try {
			contacts = contactList.items();
		} catch (PIMException pime) {
			pime.printStackTrace();
			return null;
		}

		int counter = 0;
		System.err.println("Before while loop in retrieve contacts ");
		while (contacts.hasMoreElements()) {
			try {
				System.err.println("Counter " + counter++);
				Contact contact = (Contact) contacts.nextElement();
				String email = contact.getString(Contact.EMAIL, 0);
				if (email != null) {
					System.err.println("EMAIL FROM ADDRESSBOOK " + email);
					Friend f = new Friend();
					f.setEmail(email);
					try {
						String[] names = contact.getStringArray(Contact.NAME, 0);
						String family = null;
						// Names are used only when the array has more than two entries. Index 1 is
						// read as the family part and index 0 as the given part. When index 0 is
						// set, the name is index 1, a space, then index 0. Otherwise the Friend
						// keeps whatever default name it has.
						if (names != null && names.length > 2) {
							family = names[1];
							String given = names[0];
							if (given != null) {
								f.setName(names[1] + " " + names[0]);
							} else if (family != null) {
								f.setName(family);
							}
						}

					} catch (Exception e) {
						// A failure while reading the name still adds the friend, labelled
						// "Unknown".
						f.setName("Unknown");
					}
					friends.addElement(f);
				}

			} catch (Exception e) {
				;
			}

		}
		return friends;

	}
}
