/*
 * Logs a message at info level under the given tag.
 */
package com.ixnevio.sdk.utils;

import android.util.Log;

public class BaseHelper {
	public static void log(String tag, String message) {
		Log.i(tag, message);
	}
}
