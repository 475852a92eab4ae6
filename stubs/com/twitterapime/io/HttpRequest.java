/*
 * Stand-in for Twitter API ME (com.twitterapime.io.HttpRequest; the library is not served by a
 * registry here): one HTTP GET through the MIDP javax.microedition.io.Connector.
 */
package com.twitterapime.io;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpRequest {

	private String url;
	private HttpConnection connection;

	public HttpRequest(String url) {
		this.url = url;
	}

	/** Opens the connection and sends the request; the response is read from the result. */
	public HttpResponse send() throws IOException {
		connection = (HttpConnection) Connector.open(url);
		return new HttpResponse(connection);
	}

	public void close() throws IOException {
		if (connection != null) {
			connection.close();
			connection = null;
		}
	}
}
