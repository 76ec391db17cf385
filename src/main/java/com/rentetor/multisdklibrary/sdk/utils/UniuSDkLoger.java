/*
 * Static logging wrapper that writes each message to android.util.Log under one shared tag as
 * "key:log", and drops it whenever the enable flag is false.
 */
package com.rentetor.multisdklibrary.sdk.utils;

import android.util.Log;

public final class UniuSDkLoger {
	static String TAG = "UniuSDkLoger";

	public static void setDebug(boolean v){
		enable = v;
	}

	public static void v(String key,String log)
	{
		if(enable)
			Log.v(TAG,key+":"+log);
	}

	public static void d(String key,String log)
	{
		if(enable)
			Log.d(TAG,key+":"+log);
	}

	public static void i(String key,String log)
	{
		if(enable)
			Log.i(TAG,key+":"+log);
	}

	public static void w(String key,String log)
	{
		if(enable)
			Log.w(TAG,key+":"+log);
	}

	public static void e(String key,String log)
	{
		if(enable)
			Log.e(TAG,key+":"+log);
	}

	/**
	 * Starts true, so every level logs until setDebug(false) is called.
	 */
	private static boolean enable = true;	
	

}
