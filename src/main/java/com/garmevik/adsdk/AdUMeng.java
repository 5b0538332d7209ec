/*
 * Static wrappers that forward custom events, level progress, player profile, currency use,
 * bonuses and page tracking to UMeng's MobclickAgent and UMGameAgent, plus a lookup of online
 * config parameters. init must run first, because the context-taking calls use the stored
 * application context; AdSDK.init does this.
 */
package com.garmevik.adsdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;
import java.util.Map;

public class AdUMeng {

	public static Context sContext = null;
	public static Activity sActivity = null;

	public static void init(Activity activity) {
		sActivity = activity;
		sContext = sActivity.getApplicationContext();
	}

	public static void onEvent(String strKey, String label) {

		MobclickAgent.onEvent(sContext, strKey, label);
	}

	public static void onEvent(String strKey) {

		MobclickAgent.onEvent(sContext, strKey);
	}

	/**
	 * Sends a fixed sample value event with two attributes and a duration of 12000.
	 */
	public static void onEventTest() {
		int du = 12000;
		Map<String, String> map_value = new HashMap<String, String>();
		map_value.put("type", "popular");
		map_value.put("artist", "JJLin");

		MobclickAgent.onEventValue(sContext, "music", map_value, du);
	}

	public static void onEvent(String strKey, HashMap<String, String> map) {
		MobclickAgent.onEvent(sContext, strKey, map);
	}

	public static void startLevel(String str) {
		UMGameAgent.startLevel(str);
	}


	/**
	 * Sends two events: one with the attribute map, then a value event with a null map and the
	 * duration du.
	 */
	public static void onEvent(String strKey, HashMap<String, String> map,
			int du) {
		UMGameAgent.onEvent(sContext, strKey, map);
		UMGameAgent.onEventValue(sContext, strKey, null, du);
	}

	public static void finishLevel(String str) {
		UMGameAgent.finishLevel(str);
	}

	public static void failLevel(String str) {
		UMGameAgent.failLevel(str);
	}

	/**
	 * AdSDK.setAnimImage_showTime splits the returned string into its switch, version and resource
	 * URL.
	 */
	@SuppressWarnings("deprecation")
	public static String getUMengOnlineConfig(String keyStr) {
		String re = MobclickAgent.getConfigParams(sContext, keyStr);
		Log.d("adsdk", "re:" + re);
		return re;

	}

	public static void onProfileSignIn(String ID) {
		UMGameAgent.onProfileSignIn(ID);
	}


	public static void onProfileSignIn(String Provider, String ID) {
		Log.d(" adsdk", "Provider" + ID);
		UMGameAgent.onProfileSignIn(Provider, ID);
	}


	public static void setPlayerLevel(int level) {
		Log.d(" adsdk", "level" + level);
		UMGameAgent.setPlayerLevel(level);
		Log.d(" adsdk", "level" + level);
	}

	public static void useStar(int roomID, int starNum) {
		Log.d("adsdk", "starNum" + roomID + "   " + starNum);
		// Records the use under the fixed item name "star", with roomID and starNum passed in that
		// order.
		UMGameAgent.use("star", roomID, starNum);
	}

	public static void bonus(int num, int ID) {
		Log.d("adsdk", "num" + num + "   " + ID);
		UMGameAgent.bonus(num, ID);
	}

	/**
	 * Pair each call with an onPageEnd of the same name so the time spent on that page is
	 * recorded.
	 */
	public static void onPageStart(String layerName) {
		MobclickAgent.onPageStart(layerName);

	}

	public static void onPageEnd(String layerName) {
		MobclickAgent.onPageEnd(layerName);

	}

}
