/*
 * Small working replacement for the RSS library (org.mcsoxford.rss), which no registry serves: the
 * error RSSReader.load reports.
 */
package org.mcsoxford.rss;

/**
 * A feed could not be fetched or read; status is the HTTP status, or 0 when there was none.
 */
public class RSSReaderException extends Exception {
	private static final long serialVersionUID = 1L;
	private final int mStatus;

	public RSSReaderException(int status, String message, Throwable cause) {
		super(message, cause);
		mStatus = status;
	}

	public int getStatus() {
		return mStatus;
	}
}
