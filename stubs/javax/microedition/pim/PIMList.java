/*
 * Stand-in for JSR-75 javax.microedition.pim.PIMList (the phone's address book): one list of PIM
 * items; here only the contact list.
 */
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {

	Enumeration items() throws PIMException;
}
