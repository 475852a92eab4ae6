/*
 * Stand-in for JSR-75 javax.microedition.pim.PIMException (the phone's address book): a PIM list
 * could not be opened or read.
 */
package javax.microedition.pim;

public class PIMException extends Exception {

	public PIMException(String message) {
		super(message);
	}
}
