/*
 * Covers the ad list download. Init with an online config whose version differs from the stored
 * one fetches res_url from a local HTTP server, then stores the list in the adsdk preferences and
 * the GamePackage table. One test checks the stored values after a good fetch; the other checks
 * that a missing file or a body that is no list leaves version, preferences and table as they
 * were.
 */
package com.garmevik.adsdk.network;

import static com.garmevik.adsdk.TestSupport.config;
import static com.garmevik.adsdk.TestSupport.prefs;
import static com.garmevik.adsdk.TestSupport.startSdk;
import static com.garmevik.adsdk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.DatabaseUtils;

import com.garmevik.adsdk.TestSupport;
import com.garmevik.adsdk.database.MyDao;
import com.garmevik.adsdk.model.GamePackage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import adserver.AdListServer;

@RunWith(RobolectricTestRunner.class)
public class NetWorkApiTest {
    private AdListServer server;

    @Before
    public void setUp() throws Exception {
        // The server is stopped after each test, so every test gets its own port.
        TestSupport.resetSdk();
        server = new AdListServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initWithANewVersionStoresTheServedList() throws Exception {
        startSdk(config("2", server.url("ads.json")));
        // The test treats the version key as the sign that the background fetch has stored the
        // list.
        waitFor(() -> prefs().contains("version"));

        assertEquals("2", prefs().getString("version", ""));
        assertEquals(10, prefs().getInt("ad1_size", 0));
        assertEquals(3, prefs().getInt("ad2_size", 0));
        assertEquals(30000L, prefs().getLong("animImage1_showTime", 0));
        assertEquals("gift_button", prefs().getString("animImage2_event", ""));
        assertFalse(prefs().contains("animImage1_animImageUrl"));
        MyDao dao = MyDao.getInstance(TestSupport.context());
        assertEquals(10, DatabaseUtils.queryNumEntries(dao.getDb(), "GamePackage"));
        List<GamePackage> ad2 = dao.getAd2();
        assertEquals("com.example.game.sudoku", ad2.get(1).getPackageName());
        assertEquals(50, ad2.get(1).getPriority());
        // "{{base}}" in the served JSON becomes the server's address, so the stored URL equals
        // server.url for the same path.
        assertEquals(server.url("img/ad_indigo.png"), ad2.get(1).getImageUrl());
    }

    @Test
    public void aFailedDownloadOrParseStoresNothingAndKeepsTheOldVersion() throws Exception {
        prefs().edit().putString("version", "1").commit();
        for (String path : new String[] {"missing.json", "img/blue.png"}) {
            // Cleared so that the log line from the previous pass cannot end this pass's wait at
            // once.
            ShadowLog.clear();
            startSdk(config("2", server.url(path)));
            // On these failing fetches the SDK logs a line naming getNetWorkDate() under the
            // "adsdk" tag; the wait ends on it.
            waitFor(() -> ShadowLog.getLogsForTag("adsdk").stream()
                    .anyMatch(log -> log.msg.contains("getNetWorkDate()")));

            assertEquals("1", prefs().getString("version", ""));
            assertFalse(prefs().contains("ad1_size"));
            assertEquals(0, DatabaseUtils.queryNumEntries(MyDao.getInstance(TestSupport.context()).getDb(), "GamePackage"));
        }
    }
}
