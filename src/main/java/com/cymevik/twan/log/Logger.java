package com.cymevik.twan.log;

import android.util.Log;

/**
 * The app's logger: writes to android.util.Log.
 */
public class Logger {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
