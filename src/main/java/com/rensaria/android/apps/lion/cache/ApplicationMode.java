/*
 * Holds one process-wide instance, created on the first getInstance call. It stores an integer
 * mode set by callers and a debug flag read once at creation.
 */
package com.rensaria.android.apps.lion.cache;

import android.content.Context;

import com.rensaria.android.apps.lion.util.Utils;

public class ApplicationMode
{
	private static ApplicationMode sInstance = null;
	
	private int mApplicationMode;
	
	private boolean mIsDebugOn = false;
	
	public static ApplicationMode getInstance(Context appContext)
	{
		// Only the first caller's context is used, so later calls, even with null, return the
		// existing instance.
		if ( sInstance == null )
		{
			sInstance = new ApplicationMode(appContext);
		}
		return sInstance;
	}

	private ApplicationMode(Context appContext)
	{
		mIsDebugOn = Utils.isDebugMode(appContext);
	}
	
	public void setApplicationMode(int mode)
	{
		mApplicationMode = mode;
	}
	
	public int getApplicationMode()
	{
		return mApplicationMode;
	}
	
	public boolean isDebugMode()
	{
		return mIsDebugOn;
	}
}
