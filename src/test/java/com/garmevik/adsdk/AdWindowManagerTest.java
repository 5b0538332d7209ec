/*
 * Exercises the interstitial that the gift button opens, writing Ad2 rows straight into the
 * database in place of a download. Every case starts from a reset SDK with the default config.
 * open() returns only once a close button is visible, which marks that the picked game has been
 * filled in. Checks cover logging, closing and the store intent, the weighted pick, the badges and
 * layout, and the store fallbacks.
 */
package com.garmevik.adsdk;

import static com.garmevik.adsdk.TestSupport.advance;
import static com.garmevik.adsdk.TestSupport.context;
import static com.garmevik.adsdk.TestSupport.prefs;
import static com.garmevik.adsdk.TestSupport.startSdk;
import static com.garmevik.adsdk.TestSupport.waitFor;
import static com.garmevik.adsdk.TestSupport.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.garmevik.adsdk.database.MyDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The gift button and the interstitial it opens. */
@RunWith(RobolectricTestRunner.class)
public class AdWindowManagerTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSdk();
        startSdk();
    }

    /** Stores Ad2 rows of {packageName, isNewHot, priority} as the ad list download does. */
    private static void storeAd2(Object[]... games) {
        // Clears Ad2 first so that each call defines the whole list. Every row uses a bundled
        // drawable URI, so no image is fetched, and ad2_size is set to the row count just as a
        // download would set it.
        SQLiteDatabase db = MyDao.getInstance(context()).getDb();
        db.delete("Ad2", null, null);
        for (Object[] game : games) {
            ContentValues values = new ContentValues();
            values.put("packageName", (String) game[0]);
            values.put("appName", (String) game[0]);
            values.put("imageUrl", "android.resource://com.garmevik.adsdk/drawable/game_green");
            values.put("isNewHot", (Integer) game[1]);
            values.put("priority", (Integer) game[2]);
            db.insert("Ad2", null, values);
        }
        prefs().edit().putInt("ad2_size", games.length).commit();
    }

    /** Opens the interstitial and waits until its game is set up. */
    private static View open() throws Exception {
        AdWindowManager.getInstance(context()).show();
        // Which close button appears depends on isNewHot, so either one counts as finished.
        waitFor(() -> window(R.id.ad2_iv) != null && (visible(R.id.left_delete_iv) || visible(R.id.right_delete_iv)));
        return window(R.id.ad2_iv);
    }

    private static boolean visible(int id) {
        return window(R.id.ad2_iv).findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static View adImage(View ad) {
        // The interstitial has two layouts, rl with ad2_iv and rl2 with ad2_iv2; the clickable
        // image is the one in whichever layout is visible.
        return ad.findViewById(ad.findViewById(R.id.rl).getVisibility() == View.VISIBLE ? R.id.ad2_iv : R.id.ad2_iv2);
    }

    @Test
    public void giftButtonOpensTheInterstitialWhoseClickLogsClosesAndOpensTheStore() throws Exception {
        storeAd2(new Object[] {"com.example.game.spider", 0, 100});
        AdSDK.showAD(60, 200, 50);
        // 4000 is past the first show time, so the gift button is up.
        advance(4000);
        ShadowLog.clear();
        window(R.id.iv_rocket).performClick();
        // The click logs first; the interstitial then opens with the right close button, because
        // this game's isNewHot is 0.
        assertEquals("onEvent AdSDK_button2", ShadowLog.getLogsForTag("umeng").get(0).msg);
        waitFor(() -> window(R.id.ad2_iv) != null && visible(R.id.right_delete_iv));

        // The ad click logs the package, closes the window and starts a store activity whose data
        // URI carries the package as id.
        adImage(window(R.id.ad2_iv)).performClick();
        assertEquals("onEvent AdSDK_ad2 {packageName=com.example.game.spider}", ShadowLog.getLogsForTag("umeng").get(1).msg);
        assertNull(window(R.id.ad2_iv));
        Intent store = shadowOf(context()).getNextStartedActivity();
        assertEquals("com.example.game.spider", store.getData().getQueryParameter("id"));
    }

    @Test
    public void theWeightedPickNeverPicksAGameOfPriorityZero() throws Exception {
        // One priority-100 row lies between two rows of priority 0; thirty opens all lead to the
        // priority-100 game.
        storeAd2(new Object[] {"com.example.never", 0, 0}, new Object[] {"com.example.always", 0, 100},
                new Object[] {"com.example.never", 0, 0});
        for (int i = 0; i < 30; i++) {
            adImage(open()).performClick();
            assertEquals("com.example.always", shadowOf(context()).getNextStartedActivity().getData().getQueryParameter("id"));
        }
    }

    @Test
    public void newAndHotGamesShowTheBadgeAndTheLeftCloseButtonOnTheCentredBox() throws Exception {
        int[] badges = {0, R.drawable.isnew, R.drawable.hot};
        // isNewHot 0 shows no badge and the right close button; 1 and 2 show the isnew or hot
        // badge and the left close button.
        for (int isNewHot = 0; isNewHot <= 2; isNewHot++) {
            storeAd2(new Object[] {"com.example.game", isNewHot, 100});
            View ad = open();
            assertEquals(isNewHot != 0, visible(R.id.left_delete_iv));
            assertEquals(isNewHot == 0, visible(R.id.right_delete_iv));
            View badge = ad.findViewById(ad.findViewById(R.id.rl).getVisibility() == View.VISIBLE ? R.id.isnew_iv : R.id.isnew_iv2);
            assertEquals(isNewHot != 0, badge.getVisibility() == View.VISIBLE);
            if (isNewHot != 0) {
                assertEquals(badges[isNewHot], shadowOf(badge.getBackground()).getCreatedFromResId());
            }
            // Centred, with the close button on the box's own top corner.
            advance(100);
            View frame = ad.findViewById(R.id.ll_rotate);
            View box = ad.findViewById(ad.findViewById(R.id.rl).getVisibility() == View.VISIBLE ? R.id.rl : R.id.rl2);
            View close = ad.findViewById(isNewHot != 0 ? R.id.left_delete_iv : R.id.right_delete_iv);
            // The frame sits centred within one pixel and is as wide as the box, and the close
            // button lies flush on the box's top left or top right corner.
            assertEquals(ad.getWidth() / 2.0, frame.getLeft() + frame.getWidth() / 2.0, 1);
            assertEquals(box.getWidth(), frame.getWidth());
            assertEquals(isNewHot != 0 ? box.getLeft() : box.getRight(), isNewHot != 0 ? close.getLeft() : close.getRight());
            assertEquals(box.getTop(), close.getTop());
            // Closing removes the window, so the next iteration opens a fresh one.
            close.performClick();
            assertNull(window(R.id.ad2_iv));
        }
    }

    @Test
    public void judgeIsTrueOnlyWhenNoActivityHandlesTheIntent() {
        AdWindowManager manager = AdWindowManager.getInstance(context());
        Intent intent = manager.getIntent(context());
        // With nothing resolving the store intent, judge returns true; after an activity is
        // registered for it, false.
        assertTrue(manager.judge(context(), intent));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "Store";
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(intent, store);
        assertFalse(manager.judge(context(), intent));
    }

    @Test
    public void startWithNoStoreAppShowsAToast() {
        // checkActivities(true) makes startActivity throw when no activity resolves, so start
        // falls back to the toast.
        shadowOf(context()).checkActivities(true);
        AdWindowManager.getInstance(context()).start(context(), "market://details?id=com.example.game");
        assertEquals("Couldn't launch the market !", ShadowToast.getTextOfLatestToast());
    }
}
