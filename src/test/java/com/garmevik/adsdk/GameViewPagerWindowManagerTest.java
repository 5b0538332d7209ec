/*
 * Checks the game pager under native graphics, so text is measured as on a device. It covers a
 * real download through a local server, the bundled list when no rows are stored, and page
 * recycling with many rows. openedPager returns only once the pager window exists and its adapter
 * is set.
 */
package com.garmevik.adsdk;

import static com.garmevik.adsdk.TestSupport.advance;
import static com.garmevik.adsdk.TestSupport.config;
import static com.garmevik.adsdk.TestSupport.context;
import static com.garmevik.adsdk.TestSupport.prefs;
import static com.garmevik.adsdk.TestSupport.startSdk;
import static com.garmevik.adsdk.TestSupport.waitFor;
import static com.garmevik.adsdk.TestSupport.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import com.garmevik.adsdk.database.MyDao;

import adserver.AdListServer;

/** The game button and the game pager it opens, with real text sizes (native graphics). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameViewPagerWindowManagerTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSdk();
    }

    private static ViewPager openedPager() throws Exception {
        waitFor(() -> window(R.id.viewPager) != null
                && ((ViewPager) window(R.id.viewPager).findViewById(R.id.viewPager)).getAdapter() != null);
        return (ViewPager) window(R.id.viewPager).findViewById(R.id.viewPager);
    }

    /**
     * Finds a page by the name in its first cell, tv1; the pager's child order need not follow
     * page index.
     */
    private static View page(ViewPager pager, String firstAppName) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (firstAppName.equals(((TextView) pager.getChildAt(i).findViewById(R.id.tv1)).getText().toString())) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page starts with " + firstAppName);
    }

    private static int dotResId(ViewGroup dots, int index) {
        // The drawable resource each indicator dot was created from.
        return shadowOf(dots.getChildAt(index).getBackground()).getCreatedFromResId();
    }

    @Test
    public void gameButtonOpensThePagerOfTheStoredGames() throws Exception {
        AdListServer server = new AdListServer();
        try {
            startSdk(config("2", server.url("ads.json")));
            // Waiting for version waits for the whole save, because NetWorkApi writes version
            // last, after the rows.
            waitFor(() -> prefs().contains("version"));
        } finally {
            server.stop();
        }
        AdSDK.showAD(60, 200, 50);
        // Runs the button cycle far enough that the game button is the one showing.
        advance(3800 + 25000 + 25000 + 500);
        ShadowLog.clear();
        window(R.id.iv_rocket2).performClick();
        assertEquals("onEvent games_button", ShadowLog.getLogsForTag("umeng").get(0).msg);

        ViewPager pager = openedPager();
        assertEquals(2, pager.getAdapter().getCount());
        // Every name shows whole under its icon, within its own cell.
        advance(100);
        ViewGroup first = (ViewGroup) page(pager, "Solitaire");
        for (int i = 0; i < 9; i++) {
            // Cells form three rows of three: i / 3 picks the row and i % 3 the column, so i = 5
            // is row 1, column 2.
            ViewGroup cell = (ViewGroup) ((ViewGroup) first.getChildAt(i / 3)).getChildAt(i % 3);
            TextView name = (TextView) cell.getChildAt(1);
            int shown = name.getHeight();
            // An unconstrained remeasure gives the height the full text needs; the shown height
            // must reach it, and the text must sit below its icon and within its cell.
            name.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            assertTrue(name.getText() + " is cut off", shown >= name.getMeasuredHeight()
                    && name.getTop() >= cell.getChildAt(0).getBottom() && name.getBottom() <= cell.getHeight());
        }
        ViewGroup dots = (ViewGroup) window(R.id.viewPager).findViewById(R.id.viewGroup);
        assertEquals(2, dots.getChildCount());
        View second = page(pager, "Hearts");
        // Slots after the last game on a page show an empty name.
        assertEquals("", ((TextView) second.findViewById(R.id.tv2)).getText().toString());

        // On page 1 the first dot is gray and the second white, so white marks the current page.
        pager.setCurrentItem(1);
        assertEquals(R.drawable.round_gray_game_viewpager, dotResId(dots, 0));
        assertEquals(R.drawable.round_white_game_viewpager, dotResId(dots, 1));

        // The first cell of page 1 logs pager_game with its package and starts ACTION_VIEW with
        // the package as the id query parameter.
        second.findViewById(R.id.ll1).performClick();
        assertEquals("onEvent pager_game {packageName=com.example.game.hearts}",
                ShadowLog.getLogsForTag("umeng").get(1).msg);
        Intent store = shadowOf(context()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.example.game.hearts", store.getData().getQueryParameter("id"));

        window(R.id.viewPager).findViewById(R.id.delete_iv).performClick();
        assertNull(window(R.id.viewPager));
    }

    @Test
    public void withNoStoredGamesTheBundledListFillsThePager() throws Exception {
        startSdk();
        GameViewPagerWindowManager.getInstance(context()).show();
        ViewPager pager = openedPager();
        // With no downloaded rows the pager shows one page of the bundled games, with FreeCell in
        // the third slot.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("FreeCell", ((TextView) page(pager, "Solitaire").findViewById(R.id.tv3)).getText().toString());
    }

    @Test
    public void swipingAcrossPagesKeepsOnlyTheLivePagesInThePager() throws Exception {
        startSdk();
        for (int i = 0; i < 19; i++) {
            ContentValues game = new ContentValues();
            game.put("packageName", "com.example.game" + i);
            game.put("appName", "Game " + i);
            game.put("imageUrl", "android.resource://com.garmevik.adsdk/drawable/game_green");
            MyDao.getInstance(context()).getDb().insert("GamePackage", null, game);
        }
        prefs().edit().putInt("ad1_size", 19).commit();
        GameViewPagerWindowManager.getInstance(context()).show();
        ViewPager pager = openedPager();
        // Nineteen rows make three pages of up to nine: 9, 9 and 1.
        assertEquals(3, pager.getAdapter().getCount());
        // Jumping to the last page and back without scrolling leaves only the current page and its
        // neighbour attached, whose first games are Game 0 and Game 9.
        pager.setCurrentItem(2, false);
        pager.setCurrentItem(0, false);
        assertEquals(2, pager.getChildCount());
        page(pager, "Game 0");
        page(pager, "Game 9");
    }
}
