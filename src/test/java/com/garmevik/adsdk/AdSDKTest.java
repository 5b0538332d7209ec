/*
 * Runs the SDK under Robolectric, with advance() driving the main looper in virtual milliseconds.
 * It covers the timed cycle of the two buttons, the pause, resume and focus forwarding, the back
 * key, and how the online config string is parsed. Each case begins from a reset SDK.
 */
package com.garmevik.adsdk;

import static com.garmevik.adsdk.TestSupport.advance;
import static com.garmevik.adsdk.TestSupport.context;
import static com.garmevik.adsdk.TestSupport.prefs;
import static com.garmevik.adsdk.TestSupport.startSdk;
import static com.garmevik.adsdk.TestSupport.window;
import static com.garmevik.adsdk.TestSupport.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import adserver.AdListServer;

/** The button cycle, the lifecycle forwards, the back key and the online config of AdSDK. */
@RunWith(RobolectricTestRunner.class)
public class AdSDKTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSdk();
    }

    /**
     * Writes the show and hide times in milliseconds; animImage2 times drive iv_rocket, the gift
     * button, and animImage1 times drive iv_rocket2, the game button.
     */
    private static void storeTimes(long showGift, long hideGift, long showGame, long hideGame) {
        prefs().edit().putLong("animImage2_showTime", showGift).putLong("animImage2_hideTime", hideGift)
                .putLong("animImage1_showTime", showGame).putLong("animImage1_hideTime", hideGame).commit();
    }

    @Test
    public void buttonsTakeTurnsWithTheStoredTimesUntilRemoveAD() throws Exception {
        // If the gift button appears at 4000, it hides at 14000. The game button then shows from
        // 19000 to 29000, and the gift button returns at 34000. The checks at 3700, 4000, 13000,
        // 15000, 20000, 30000 and 35000 bracket those points.
        storeTimes(10000, 5000, 10000, 5000);
        startSdk();
        AdSDK.showAD(60, 200, 50);
        advance(3700);
        assertTrue(windows().isEmpty());
        advance(300);
        assertNotNull(window(R.id.iv_rocket));
        advance(9000);
        assertNotNull(window(R.id.iv_rocket));
        advance(2000);
        assertTrue(windows().isEmpty());
        advance(5000);
        assertNotNull(window(R.id.iv_rocket2));
        advance(10000);
        assertTrue(windows().isEmpty());
        advance(5000);
        assertNotNull(window(R.id.iv_rocket));

        // removeAD takes the button down on the next looper pass, and no timer brings it back,
        // even a minute later.
        AdSDK.removeAD();
        advance(0);
        assertTrue(windows().isEmpty());
        advance(60000);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void nothingShowsWhenSwitchedOffWithoutShowTimesOffScreenOrWithoutPosition() throws Exception {
        // With switch=0 in the config, no button appears even after a minute.
        startSdk(TestSupport.config("1.0.0", "").replace("switch=1", "switch=0"));
        AdSDK.showAD(60, 200, 50);
        advance(60000);
        assertTrue(windows().isEmpty());

        TestSupport.resetSdk();
        // Show times of 0 keep both buttons hidden even though hide times are set.
        storeTimes(0, 1000, 0, 1000);
        startSdk();
        AdSDK.showAD(60, 200, 50);
        advance(60000);
        assertTrue(windows().isEmpty());

        TestSupport.resetSdk();
        startSdk();
        // An x of -100 places the button off screen, so nothing is added by 3800, which is past
        // the first show time.
        AdSDK.showAD(-100, 200, 50);
        advance(3800);
        assertTrue(windows().isEmpty());

        TestSupport.resetSdk();
        startSdk();
        // The no-argument showAD supplies no position, so no button is ever added.
        AdSDK.showAD();
        advance(60000);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void pauseRemovesOpenWindowsAndResumeShowsThemAgain() throws Exception {
        startSdk();
        // Both windows are opened directly; pause removes them both, and resume adds them both
        // back.
        GameViewPagerWindowManager.getInstance(context()).show();
        WebWindowManager.getInstance(context()).show();
        assertEquals(2, windows().size());
        AdSDK.onPause();
        assertTrue(windows().isEmpty());
        AdSDK.onResume();
        assertNotNull(window(R.id.viewPager));
        assertEquals(2, windows().size());
    }

    @Test
    public void losingFocusStopsTheCycleAndRegainingItRestartsIt() throws Exception {
        startSdk();
        AdSDK.showAD(60, 200, 50);
        advance(3800);
        assertNotNull(window(R.id.iv_rocket));
        // Losing focus removes the button at once, and ten virtual minutes pass without it
        // returning; regaining focus shows it again on the next looper pass.
        AdSDK.onWindowFocusChanged(false);
        assertTrue(windows().isEmpty());
        advance(600000);
        assertTrue(windows().isEmpty());
        AdSDK.onWindowFocusChanged(true);
        advance(0);
        assertNotNull(window(R.id.iv_rocket));
    }

    @Test
    public void backKeyClosesTheWebWindowOnlyWhenOneIsOpen() throws Exception {
        startSdk();
        WebWindowManager.getInstance(context()).show();
        assertTrue(((ViewGroup) windows().get(0)).getChildAt(0) instanceof WebView);
        // true means a web window was open and has been closed, which lets AppActivity skip the
        // default back handling; with none left, the second call returns false.
        assertTrue(AdSDK.onKeyDown());
        assertTrue(windows().isEmpty());
        assertFalse(AdSDK.onKeyDown());
    }

    @Test
    public void onlineConfigKeepsTheFieldsBeforeABadOne() throws Exception {
        // The very first field is malformed, so nothing is taken: version keeps 1.0.0, res_url
        // stays empty and the switch stays off.
        startSdk("switch1,version2,res_url3");
        assertEquals("1.0.0", AdSDK.version);
        assertEquals("", AdSDK.res_url);
        AdSDK.showAD(60, 200, 50);
        advance(3800);
        assertTrue(windows().isEmpty());

        TestSupport.resetSdk();
        // Both fields parse, so version becomes 3 and the button appears, yet no mSwitch entry is
        // written to the preferences.
        startSdk("{switch=1},{version=3}");
        assertEquals("3", AdSDK.version);
        assertFalse(prefs().contains("mSwitch"));
        AdSDK.showAD(60, 200, 50);
        advance(3800);
        assertNotNull(window(R.id.iv_rocket));
    }

    @Test
    public void anEmptyOnlineConfigFetchesNothing() throws Exception {
        AdListServer server = new AdListServer();
        try {
            AdSDK.res_url = server.url("ads.json");
            startSdk("");
            // The fetch would run on a real thread, so the test waits half a second of real time
            // before checking that no version was saved.
            Thread.sleep(500);
            advance(0);
            assertFalse(prefs().contains("version"));
            assertNull(window(R.id.iv_rocket));
        } finally {
            server.stop();
        }
    }
}
