/*
 * Reports whether the calling process, or this app itself, holds READ_PHONE_STATE, which
 * CommonMethod's phone id reads require.
 */
package com.garmevik.adsdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {

	public static boolean checkReadPhoneStatePermission(Context ctx) {
		return ctx.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
	}
}
