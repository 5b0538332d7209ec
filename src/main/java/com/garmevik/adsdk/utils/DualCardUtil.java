/*
 * Reads phone identifiers, falling back from a multi-SIM path to a single-SIM one. getIMEI and
 * getIMSI first check the read-phone-state permission. They then decide multi-SIM mode by counting
 * the TelephonyManager's getDeviceId methods by reflection, and in that mode call getDuoIMEI or
 * getDuoIMSI, which invoke per-slot methods by reflection for slots 0 and 1. When that path gives
 * nothing usable they fall back to CommonMethod, and because the reflective helpers swallow
 * failures and leave null entries, callers must check for nulls.
 */
package com.garmevik.adsdk.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DualCardUtil {

	/**
	 * True whenever more than one public method name starts with getDeviceId; overloads count
	 * separately, so a no-argument and an int-taking getDeviceId together already make this true.
	 */
	public static boolean isMultiSimCard(Context mContext) {

		return (NumberOfCard(mContext) > 1);
	}

	/**
	 * True only when both slots from getDuoIMSI hold non-null strings of at least three
	 * characters.
	 */
	public static boolean isInsertDoubleSim(Context ctx) {

		String[] mDoubleIMSI = DualCardUtil.getDuoIMSI(ctx);
		return DualCardUtil.getIMEnable(mDoubleIMSI);
	}

	public static String getIMEI(Context ctx) {
		String imei = "";
		// Without the permission a fixed all-zero placeholder is returned and no telephony call is
		// made.
		if (!PackageUtils.checkReadPhoneStatePermission(ctx)) {
			imei = "000000000000000"; // 无权限获取不到IMEI
		} else {

			if (DualCardUtil.isMultiSimCard(ctx)) { // 多卡模式读取IMEI
				String[] imeiArray = DualCardUtil.getDuoIMEI(ctx);
				// Only slot 0 is used. It is null when reflection failed, and TextUtils.isEmpty
				// treats null as empty, so the fallback below then runs.
				imei = imeiArray[0];
			}
			if (TextUtils.isEmpty(imei)) {
				imei = CommonMethod.getIMEI(ctx);
			}
	
		}
		return imei;

	}
	public static String getIMSI(Context ctx) {
		String imsi = "";
		if (!PackageUtils.checkReadPhoneStatePermission(ctx)) {
			imsi = "000000000000000";

		} else {
			if (DualCardUtil.isMultiSimCard(ctx)) { // 多卡模式读取IMSI
				String[] imsiArray = DualCardUtil.getDuoIMSI(ctx);

				// There is no break, so each slot longer than three characters overwrites the
				// previous one, and slot 1 wins when both qualify.
				for (int i = 0; i < imsiArray.length; i++) {
					if (imsiArray[i] != null && imsiArray[i].length() > 3) {
						imsi = imsiArray[i];
					}
				}

			}
			if (TextUtils.isEmpty(imsi)) {
				imsi = CommonMethod.getIMSI(ctx);
			}
		}
		return imsi;
	}

	/** 统计TelephonyManager中以getDeviceId开头的方法数量 **/
	private static int NumberOfCard(Context context) {

		TelephonyManager mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		Class<?> c = mTelephonyMgr.getClass();

		// getMethods includes inherited public methods, so every matching overload or variant adds
		// one to the count.
		Method[] methods = c.getMethods();
		int count = 0;
		for (Method m : methods) {

			if (m.getName().startsWith("getDeviceId")) {
				count += 1;

			}

		}
		return count;

	}

	/**
	 * Returns false as soon as any entry is null or shorter than three characters; an empty array
	 * yields true.
	 */
	private static boolean getIMEnable(String mIMEI[]) {
		boolean enable = true;

		for (int i = 0; i < mIMEI.length; i++) {

			if (mIMEI[i] == null || mIMEI[i].length() < 3) {
				enable = false;
				break;
			}

		}

		return enable;
	}

	private static String getOneIMData(String mIMEI[]) {
		String Enable = "";

		for (int i = 0; i < mIMEI.length; i++) {

			if (mIMEI[i] != null) {
				Enable = mIMEI[i];
			}

		}

		return Enable;
	}

	private static int getPhoneType(Context ctx) {
		int type = 0;

		if (IsGemini(ctx)) {

			type = 1;

		} else if (IsMsim(ctx)) {

			type = 2;

		} else if (isHtc(ctx)) {
			type = 3;

		} else if (isXT(ctx)) {
			type = 4;
		} else if (isXt882(ctx)) {

			type = 5;

		}

		return type;

	}

	/** 判断是否是双卡Gemini **/
	private static boolean IsGemini(Context context) {

		TelephonyManager mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		Class<?> c = mTelephonyMgr.getClass();

		boolean IsG = false;

		Method[] methods = c.getMethods();
		for (Method m : methods) {

			// Matches only names that both start with getDeviceId and end with Gemini; the flag is
			// never reset, so one match is enough.
			if (m.getName().startsWith("getDeviceId")
					&& m.getName().endsWith("Gemini"))
				IsG = true;
		}
		return IsG;

	}

	/** 判断是否是双卡msim **/

	private static boolean IsMsim(Context context) {

		TelephonyManager mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		Class<?> c = mTelephonyMgr.getClass();
		String string = c.toString();
		return string.trim().endsWith("MSimTelephonyManager");

	}

	private static boolean isHtc(Context context) {
		return (check_device_model(context).startsWith("HTC"));

	}

	private static boolean isXt882(Context context) {
		return (check_device_model(context).equalsIgnoreCase("XT882"));

	}

	private static boolean isXT(Context context) {
		return (check_device_model(context).equalsIgnoreCase("XT"));

	}

	/**
	 * Reads SDK_INT, MANUFACTURER, MODEL and DEVICE from Build by reflection and logs them. If a
	 * lookup throws, the later fields are not read, so version stays 3 and model stays nofound
	 * when the failure comes before they are reached. Only the model string is returned.
	 */
	public static String check_device_model(Context context) {
		int version = 3;

		String brand = null;
		String device = null;
		String model = "nofound";

		Class<?> c = Build.VERSION.class;
		try {

			Field field = c.getField("SDK_INT");
			version = (Integer) field.get(new Build.VERSION());

			Field field2 = Build.class.getField("MANUFACTURER");
			brand = (String) field2.get(new Build());

			Field field3 = Build.class.getField("MODEL");
			model = (String) field3.get(new Build());

			Field field4 = Build.class.getField("DEVICE");
			device = (String) field4.get(new Build());

		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {

			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		AdLog.e(DualCardUtil.class, "\u9417\u5c7d\u74d9:" + brand + " \u9368\u5b2d\u6ac9:" + model + " SDK\u9417\u581f\u6e70:"
				+ version + " \u59af\uff04\u796b\u94cf\u71ba\u2493:" + device);
		return model;
	}

	/** 获取双卡设备的IMEI */
	public static String[] getDuoIMEI(Context context) {

		TelephonyManager mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		Class<?> c = mTelephonyMgr.getClass();
		Method getSimID;
		AdLog.e(DualCardUtil.class, "TELEPHONY_SERVICE: " + c.getName());
		String deviceId = "";
		// Always two slots; an entry stays null if the method lookup or its invocation throws,
		// since both exception branches only log.
		String[] mIMEI = new String[2];
		try {

			// The Gemini-suffixed method is used when IsGemini finds one; otherwise
			// getDeviceId(int) is looked up, and a missing method is logged as
			// NoSuchMethodException.
			if (IsGemini(context)) {

				getSimID = c.getMethod("getDeviceIdGemini", int.class);
				deviceId += "Duo_t_IMEI1:" + (String) getSimID.invoke(mTelephonyMgr, 0);
				deviceId += "\nDuo_t_IMEI2:" + (String) getSimID.invoke(mTelephonyMgr, 1);
				
				// Each slot is invoked a second time here, after the log string above, so the
				// stored values come from separate calls.
				mIMEI[0] = (String) getSimID.invoke(mTelephonyMgr, 0);
				mIMEI[1] = (String) getSimID.invoke(mTelephonyMgr, 1);

			} else {

				getSimID = c.getMethod("getDeviceId", int.class);
				deviceId += "Duo_f_IMEI1:" + (String) getSimID.invoke(mTelephonyMgr, 0);
				deviceId += "\nDuo_f_IMEI2:" + (String) getSimID.invoke(mTelephonyMgr, 1);
				
				mIMEI[0] = (String) getSimID.invoke(mTelephonyMgr, 0);
				mIMEI[1] = (String) getSimID.invoke(mTelephonyMgr, 1);
			}

		} catch (NoSuchMethodException e) {

			AdLog.e(DualCardUtil.class, e.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

		AdLog.i(DualCardUtil.class, "deviceId imei=" + deviceId);
		return mIMEI;

	}

	/** 获取双卡设备的IMSI */

	public static String[] getDuoIMSI(Context context) {

		TelephonyManager mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		Class<?> c = mTelephonyMgr.getClass();
		Method getSimID;
		String deviceId = "";
		// Same two-slot layout and null-on-failure rule as getDuoIMEI, but using the subscriber-id
		// methods.
		String[] mIMSI = new String[2];
		try {

			if (IsGemini(context)) {

				getSimID = c.getMethod("getSubscriberIdGemini", int.class);
				deviceId += "Duo_t_IMSI1:" + (String) getSimID.invoke(mTelephonyMgr, 0);
				deviceId += "\nDuo_t_IMSI2:" + (String) getSimID.invoke(mTelephonyMgr, 1);
				
				mIMSI[0] = (String) getSimID.invoke(mTelephonyMgr, 0);
				mIMSI[1] = (String) getSimID.invoke(mTelephonyMgr, 1);
			} else {

				getSimID = c.getMethod("getSubscriberId", int.class);
				deviceId += "Duo_f_IMSI1:" + (String) getSimID.invoke(mTelephonyMgr, 0);
				deviceId += "\nDuo_f_IMSI2:" + (String) getSimID.invoke(mTelephonyMgr, 1);
				
				mIMSI[0] = (String) getSimID.invoke(mTelephonyMgr, 0);
				mIMSI[1] = (String) getSimID.invoke(mTelephonyMgr, 1);
			}

		} catch (NoSuchMethodException e) {

			AdLog.e(DualCardUtil.class, e.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

		AdLog.i(DualCardUtil.class, "deviceId imsi=" + deviceId);
		return mIMSI;

	}

}
