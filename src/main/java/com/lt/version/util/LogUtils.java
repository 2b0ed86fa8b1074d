/*
 * Forwards debug messages to Android's Log.d under the given tag.
 */
package com.lt.version.util;

import android.util.Log;

public class LogUtils {
	public static void Debug(String tag, String msg) {
		Log.d(tag, msg);
	}
}
