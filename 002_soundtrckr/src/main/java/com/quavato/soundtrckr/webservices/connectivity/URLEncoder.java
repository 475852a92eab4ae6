package com.quavato.soundtrckr.webservices.connectivity;

import java.io.UnsupportedEncodingException;

/**
 * CLDC has no java.net.URLEncoder: encodes text as application/x-www-form-urlencoded, letters,
 * digits and ".-*_" kept, a space as "+", every other byte of the given encoding as %XX.
 */
public class URLEncoder {

	public static String encode(String s, String enc) throws UnsupportedEncodingException {
		// Works on bytes, so a non-ASCII character becomes one %XX per byte: "é" in UTF-8 is
		// "%C3%A9". A null s throws.
		byte[] bytes = s.getBytes(enc);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xFF;
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || b == '.' || b == '-' || b == '*' || b == '_') {
				sb.append((char) b);
			} else if (b == ' ') {
				sb.append('+');
			} else {
				// b is 0..255 after the mask, so both table indexes stay within 0..15.
				sb.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 0xF));
			}
		}
		return sb.toString();
	}
}
