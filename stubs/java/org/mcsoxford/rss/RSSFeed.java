/*
 * Small working replacement for the RSS library (org.mcsoxford.rss), which no registry serves: one
 * loaded RSS 2.0 channel.
 */
package org.mcsoxford.rss;

import java.util.ArrayList;
import java.util.List;

/**
 * A channel's items in feed order.
 */
public class RSSFeed {
	private final List<RSSItem> mItems = new ArrayList<RSSItem>();

	public List<RSSItem> getItems() {
		return mItems;
	}

	void addItem(RSSItem item) {
		mItems.add(item);
	}
}
