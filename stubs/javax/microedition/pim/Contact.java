/*
 * Stand-in for JSR-75 javax.microedition.pim.Contact (the phone's address book): one entry.
 * getString/getStringArray belong to PIMItem in JSR-75; only the contact list is needed here, so
 * they are declared on Contact. Field and array index constants are JSR-75's.
 */
package javax.microedition.pim;

public interface Contact {

	/** Field: e-mail addresses, one String per value. */
	int EMAIL = 103;
	/** Field: the name, one String[5] value: [0] family name, [1] given name, the rest null. */
	int NAME = 106;

	/** @throws IndexOutOfBoundsException if the field has no value at index */
	String getString(int field, int index);

	/** @throws IndexOutOfBoundsException if the field has no value at index */
	String[] getStringArray(int field, int index);
}
