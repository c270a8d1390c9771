package com.rensaria.android.apps.lion.query;

import org.mcsoxford.rss.RSSFeed;

/**
 * RSS feed callbacks, on the main thread; OnQueryError comes instead of OnQueryComplete when the
 * feed failed to load.
 */
public interface INewsFeedQueryListener {

	void OnQueryBegin();

	void OnQueryComplete(RSSFeed response);

	void OnQueryError();
}
