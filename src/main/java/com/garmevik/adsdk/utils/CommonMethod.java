package com.garmevik.adsdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Single-SIM ids, read straight from the TelephonyManager; the caller checks READ_PHONE_STATE.
 */
public class CommonMethod {

	public static String getIMEI(Context ctx) {
		return ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}

	public static String getIMSI(Context ctx) {
		return ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
	}
}
