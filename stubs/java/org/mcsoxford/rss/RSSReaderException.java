/*
 * Small working replacement for the RSS library (org.mcsoxford.rss), which no registry serves: the
 * error RSSReader.load reports.
 */
package org.mcsoxford.rss;

/**
 * A feed could not be fetched or read.
 */
public class RSSReaderException extends Exception {
	private static final long serialVersionUID = 1L;

	public RSSReaderException(String message, Throwable cause) {
		super(message, cause);
	}
}
