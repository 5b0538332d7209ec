/*
 * Runs the app's start screen end to end with the ad list served locally: the fetch, the timed
 * overlay buttons, the interstitial opened from the gift button, its removal on pause and return
 * on resume, and closing it with Back. Time moves on the main looper through advance, while
 * waitFor gives the background fetch and image loading real time to finish.
 */
package org.cocos2dx.cpp;

import static com.garmevik.adsdk.TestSupport.advance;
import static com.garmevik.adsdk.TestSupport.waitFor;
import static com.garmevik.adsdk.TestSupport.window;
import static com.garmevik.adsdk.TestSupport.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.garmevik.adsdk.R;
import com.garmevik.adsdk.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import adserver.AdListServer;

/**
 * The app's start: AppActivity with the stand-in ad list server running and the online config
 * pointing at it. This is what the README's start command runs.
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private AdListServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSdk();
        server = new AdListServer();
        // Stored before the activity is built, so that init reads version "2" and fetches the list
        // from this server.
        TestSupport.storeOnlineConfig(TestSupport.config("2", server.url("ads.json")));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startFetchesTheListAndShowsTheButtonsInTurnAndTheInterstitial() throws Exception {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        waitFor(() -> "2".equals(TestSupport.prefs().getString("version", "")));
        assertEquals(10, TestSupport.prefs().getInt("ad1_size", 0));

        // No overlay exists at 3700 ms and the gift button exists 100 ms later, so it appears
        // after 3700 ms and by 3800 ms.
        advance(3700);
        assertTrue(windows().isEmpty());
        advance(100);
        View gift = window(R.id.iv_rocket);
        assertNotNull(gift);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // The button side is a sixth of the shorter screen edge: on a 480 x 800 screen side is 80,
        // x is 80 - 40 = 40 and y is 800 - 266 - 40 = 494.
        int side = Math.min(dm.widthPixels, dm.heightPixels) / 6;
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) gift.getLayoutParams();
        assertEquals(side - side / 2, params.x);
        assertEquals(dm.heightPixels - dm.heightPixels / 3 - side / 2, params.y);
        assertEquals(side, params.width);

        // Shown for animImage2_showTime, hidden for animImage2_hideTime, then the game button.
        advance(25000);
        assertTrue(windows().isEmpty());
        advance(25000);
        assertNotNull(window(R.id.iv_rocket2));
        // After another 250000 ms the gift button is back and the game button is gone.
        advance(230000 + 20000);
        gift = window(R.id.iv_rocket);
        assertNotNull(gift);
        assertNull(window(R.id.iv_rocket2));

        gift.performClick();
        // Clicking the gift opens the interstitial; the wait lasts until its image is the served
        // one and not a bundled one.
        waitFor(() -> window(R.id.ad2_iv) != null && servedImageShown());

        controller.pause();
        // Pausing removes every overlay; resuming shows the interstitial again with the served
        // image.
        assertTrue(windows().isEmpty());
        controller.resume();
        waitFor(() -> window(R.id.ad2_iv) != null && servedImageShown());

        // Back is consumed while the interstitial is up, and it closes the interstitial.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertNull(window(R.id.ad2_iv));
    }

    /** The served interstitial images are 48 x 80; the bundled ones are square. */
    private static boolean servedImageShown() {
        View ad = window(R.id.ad2_iv);
        // Which of the two image views is checked depends on whether the rl container is visible.
        View image = ad.findViewById(ad.findViewById(R.id.rl).getVisibility() == View.VISIBLE ? R.id.ad2_iv : R.id.ad2_iv2);
        return image.getBackground() != null && image.getBackground().getIntrinsicHeight() == 80
                && image.getBackground().getIntrinsicWidth() == 48;
    }
}
