/*
 * Loads an RSS feed from a URL with RSSReader on a background thread, without using
 * AbstractRensariaAsyncTask. It reports begin, completion or error to an INewsFeedQueryListener on
 * the main thread. Any exception thrown while loading is swallowed.
 */
package com.rensaria.android.apps.lion.query;

import android.content.Context;
import android.os.AsyncTask;

import org.mcsoxford.rss.RSSFeed;
import org.mcsoxford.rss.RSSReader;

public class NewsQueryInterface extends AsyncTask<Void, Void, Object> {
	private String mNewsFeedUrl;
	private INewsFeedQueryListener mNewsFeedListener;
	private RSSFeed mFeed;

	public NewsQueryInterface(Context context, String newsFeedUrl,
			INewsFeedQueryListener newsFeedListener) {
		mNewsFeedUrl = newsFeedUrl;
		mNewsFeedListener = newsFeedListener;
	}

	@SuppressWarnings("synthetic-access")
	@Override
	protected final Object doInBackground(Void... params) {
		final RSSReader reader = new RSSReader();
		mFeed = null;
		// If loading fails, the null feed makes onPostExecute call OnQueryError, on the main thread,
		// instead of OnQueryComplete.
		try {
			mFeed = reader.load(mNewsFeedUrl);
		} catch (Exception e) {
		}
		return mFeed;

	}

	@Override
	protected final void onPreExecute() {
		if (mNewsFeedListener != null) {
			mNewsFeedListener.OnQueryBegin();
		}
	}

	@Override
	protected final void onPostExecute(final Object resultObj) {
		// A null listener means no callbacks at all, not even for errors.
		if (mNewsFeedListener != null) {
			if (resultObj == null) {
				mNewsFeedListener.OnQueryError();
			} else {
				mNewsFeedListener.OnQueryComplete((RSSFeed) resultObj);
			}
		}
	}
}
