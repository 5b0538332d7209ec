/*
 * Posts a task to the main thread's queue, or runs it on a new thread per call.
 */
package com.garmevik.adsdk.utils;

import android.os.Handler;
import android.os.Looper;

public class AdSDKTools {

	public static void runOnUIThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	public static void runOnBgThread(Runnable runnable) {
		new Thread(runnable).start();
	}
}
