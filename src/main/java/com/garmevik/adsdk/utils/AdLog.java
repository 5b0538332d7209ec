/*
 * Static helpers that write to the Android log under one shared tag, prefixing each message with
 * the given class's simple name and a separator.
 */
package com.garmevik.adsdk.utils;

import android.util.Log;

public class AdLog {
	public static final String tag = "adsdk";

	public static void i(Class c, String msg) {
		Log.i(tag, c.getSimpleName() + "__   "+  msg);
	}

	public static void d(Class c, String msg) {
		Log.d(tag, c.getSimpleName() + "__   "+  msg);
	}

	public static void v(Class c, String msg) {
		Log.v(tag, c.getSimpleName() + "__   "+  msg);
	}

	public static void e(Class c, String msg) {
		Log.e(tag, c.getSimpleName() + "__   "+  msg);
	}
}
