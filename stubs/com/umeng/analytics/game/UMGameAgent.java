/*
 * Stand-in for UMeng's game analytics (see MobclickAgent): the game calls AdUMeng makes, each
 * logged under the tag "umeng" with its name and values.
 */
package com.umeng.analytics.game;

import com.umeng.analytics.MobclickAgent;

public class UMGameAgent extends MobclickAgent {

    public static void startLevel(String level) {
        record("startLevel", level);
    }

    public static void finishLevel(String level) {
        record("finishLevel", level);
    }

    public static void failLevel(String level) {
        record("failLevel", level);
    }

    public static void onProfileSignIn(String id) {
        record("onProfileSignIn", id);
    }

    public static void onProfileSignIn(String provider, String id) {
        record("onProfileSignIn", provider, id);
    }

    public static void setPlayerLevel(int level) {
        record("setPlayerLevel", level);
    }

    public static void use(String item, int roomId, int number) {
        record("use", item, roomId, number);
    }

    public static void bonus(int number, int id) {
        record("bonus", number, id);
    }
}
