/*
 * Stand-in for Twitter API ME (com.twitterapime.io.HttpResponse; the library is not served by a
 * registry here): the response to an HttpRequest.
 */
package com.twitterapime.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;

public final class HttpResponse {

	private HttpConnection connection;

	HttpResponse(HttpConnection connection) {
		this.connection = connection;
	}

	/** The whole body as UTF-8 text. */
	public String getBodyContent() throws IOException {
		InputStream in = connection.openInputStream();
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
				body.write(buffer, 0, n);
			return new String(body.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}
}
