/*
 * Stand-in for Twitter API ME (com.twitterapime.util.StringUtil; the library is not served by a
 * registry here): string helpers.
 */
package com.twitterapime.util;

import java.util.Vector;

public final class StringUtil {

	private StringUtil() {
	}

	/**
	 * Splits str at every occurrence of separator. Empty parts are kept, except at the end, so
	 * "code=" gives only "code".
	 */
	public static String[] split(String str, char separator) {
		Vector parts = new Vector();
		int start = 0;
		int i;
		while ((i = str.indexOf(separator, start)) != -1) {
			parts.addElement(str.substring(start, i));
			start = i + 1;
		}
		parts.addElement(str.substring(start));
		while (parts.size() > 0 && ((String) parts.lastElement()).length() == 0)
			parts.removeElementAt(parts.size() - 1);
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}
}
