/*
 * Stand-in for JSR-75 javax.microedition.pim.PIM (the phone's address book).
 * The contact list is read from the file named by the Java system property stub.contacts
 * (UTF-8), one contact a line:
 *
 *     Family;Given;email1,email2
 *
 * Empty fields are allowed (a contact without e-mail has no EMAIL value); blank lines and lines
 * starting with # are skipped. Without the property the address book is empty.
 */
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

public class PIM {

	public static final int CONTACT_LIST = 1;
	public static final int READ_ONLY = 1;

	private static PIM instance = new PIM();

	private PIM() {
	}

	public static PIM getInstance() {
		return instance;
	}

	/**
	 * Reads the contacts file at every call, so the list shows the file as it is now.
	 */
	public PIMList openPIMList(int pimListType, int mode) throws PIMException {
		// mode is ignored; JSR-75 throws IllegalArgumentException for a mode that is not
		// READ_ONLY, WRITE_ONLY or READ_WRITE.
		if (pimListType != CONTACT_LIST)
			throw new PIMException("only the contact list is available");
		final Vector contacts = new Vector();
		String path = System.getProperty("stub.contacts");
		if (path != null) {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
				try {
					String line;
					while ((line = in.readLine()) != null) {
						if (line.trim().length() > 0 && !line.startsWith("#"))
							contacts.addElement(new FileContact(line));
					}
				} finally {
					in.close();
				}
			} catch (IOException e) {
				throw new PIMException("cannot read " + path + ": " + e);
			}
		}
		return new PIMList() {
			public Enumeration items() {
				return contacts.elements();
			}
		};
	}

	/** One line of the contacts file. */
	private static class FileContact implements Contact {

		private String[] name = new String[5];
		private Vector emails = new Vector();

		FileContact(String line) {
			String[] parts = (line + ";;").split(";", -1);
			// JSR-75 NAME indexes: NAME_FAMILY = 0, NAME_GIVEN = 1.
			name[0] = parts[0].trim().length() == 0 ? null : parts[0].trim();
			name[1] = parts[1].trim().length() == 0 ? null : parts[1].trim();
			String[] addresses = parts[2].split(",");
			for (int i = 0; i < addresses.length; i++) {
				if (addresses[i].trim().length() > 0)
					emails.addElement(addresses[i].trim());
			}
		}

		public String getString(int field, int index) {
			if (field != EMAIL)
				throw new IllegalArgumentException("not a string field: " + field);
			return (String) emails.elementAt(index);
		}

		public String[] getStringArray(int field, int index) {
			if (field != NAME)
				throw new IllegalArgumentException("not a string array field: " + field);
			if (index != 0 || (name[0] == null && name[1] == null))
				throw new IndexOutOfBoundsException("no value " + index);
			return name;
		}
	}
}
