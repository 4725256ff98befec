package com.google.maps.android.personal;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Base of the feed parsers: keeps the feed URL and opens it.
 */
public class XMLParser {

	protected final String feedUrl;

	protected XMLParser(String feedUrl) {
		this.feedUrl = feedUrl;
	}

	/**
	 * A new connection on every call; the caller closes the stream.
	 */
	protected InputStream getInputStream() throws IOException {
		return new URL(feedUrl).openConnection().getInputStream();
	}
}
