/*
 * Small working replacement for the RSS library (org.mcsoxford.rss), which no registry serves:
 * fetches a feed over HTTP and parses RSS 2.0 with a SAX parser.
 */
package org.mcsoxford.rss;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Loads RSS 2.0 feeds: per item title, description, content:encoded, dc:creator (or author),
 * pubDate and an image from media:thumbnail, media:content or an image enclosure.
 */
public class RSSReader {
	private static final String TAG = "RSSReader";
	private static final String NS_CONTENT = "http://purl.org/rss/1.0/modules/content/";
	private static final String NS_DC = "http://purl.org/dc/elements/1.1/";
	private static final String NS_MEDIA = "http://search.yahoo.com/mrss/";

	/**
	 * Fetches the feed at url and parses it. An error status, a network failure or a document
	 * that is not well-formed XML throws.
	 */
	public RSSFeed load(String url) throws IOException, SAXException, ParserConfigurationException {
		// This stub lets failures out as IOException, SAXException or
		// ParserConfigurationException, while the library's load declares RSSReaderException,
		// which it throws for an HTTP status other than 200.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream in = conn.getInputStream();
			try {
				FeedHandler handler = new FeedHandler();
				SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setNamespaceAware(true);
				factory.newSAXParser().parse(in, handler);
				Log.d(TAG, "loaded " + handler.feed.getItems().size() + " items from " + url);
				return handler.feed;
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Builds the feed while the parser walks the document; text is collected per element.
	 */
	private static final class FeedHandler extends DefaultHandler {
		final RSSFeed feed = new RSSFeed();
		private RSSItem item = null;
		private final StringBuilder text = new StringBuilder();

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attrs) {
			text.setLength(0);
			if (uri.isEmpty() && "item".equals(localName)) {
				item = new RSSItem();
			} else if (item != null && item.getImageUrl() == null) {
				String url = attrs.getValue("url");
				String type = attrs.getValue("type");
				String medium = attrs.getValue("medium");
				boolean thumbnail = NS_MEDIA.equals(uri) && "thumbnail".equals(localName);
				boolean mediaImage = NS_MEDIA.equals(uri) && "content".equals(localName)
						&& ("image".equals(medium) || (type != null && type.startsWith("image/")));
				boolean enclosure = uri.isEmpty() && "enclosure".equals(localName)
						&& type != null && type.startsWith("image/");
				if (url != null && (thumbnail || mediaImage || enclosure)) {
					item.setImageURL(url);
				}
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			text.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			String value = text.toString().trim();
			text.setLength(0);
			if (item == null) {
				return;
			}
			if (uri.isEmpty()) {
				if ("item".equals(localName)) {
					feed.addItem(item);
					item = null;
				} else if ("title".equals(localName)) {
					item.setTitle(value);
				} else if ("description".equals(localName)) {
					item.setDescription(value);
				} else if ("pubDate".equals(localName)) {
					item.setPubDate(parseDate(value));
				} else if ("author".equals(localName) && item.getCreator() == null) {
					item.setCreator(value);
				}
			} else if (NS_CONTENT.equals(uri) && "encoded".equals(localName)) {
				item.setContent(value);
			} else if (NS_DC.equals(uri) && "creator".equals(localName)) {
				item.setCreator(value);
			}
		}

		/**
		 * Reads an RFC 822 date, with or without the day name; null when it is not one.
		 */
		private static Date parseDate(String value) {
			String[] patterns = { "EEE, d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm Z" };
			for (String pattern : patterns) {
				try {
					return new SimpleDateFormat(pattern, Locale.US).parse(value);
				} catch (ParseException e) {
					Log.d(TAG, "pubDate [" + value + "] is not " + pattern);
				}
			}
			return null;
		}
	}
}
