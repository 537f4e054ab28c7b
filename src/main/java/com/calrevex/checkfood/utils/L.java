/*
 * Writes Android log lines under one fixed tag, prefixing each message with a bracketed sub-tag.
 */
package com.calrevex.checkfood.utils;

import android.util.Log;

public class L {

	private static final String TAG = "CheckFood";
	
	public static void i(String message) {
		i(message, "");
	}
	public static void i(String message, String tag) {
		// Message "ok" with tag "net" logs "[net]ok"; the one-argument forms log "[]ok".
		Log.i(TAG, String.format("[%s]%s", tag, message));
	}
	
	public static void d(String message) {
		d(message, "");
	}
	public static void d(String message, String tag) {
		Log.d(TAG, String.format("[%s]%s", tag, message));
	}
	
	public static void e(String message) {
		e(message, "");
	}
	public static void e(String message, String tag) {
		Log.e(TAG, String.format("[%s]%s", tag, message));
	}
}
