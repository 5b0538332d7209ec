/*
 * Starts the analytics wrapper with a Robolectric activity, calls the level and event methods, and
 * compares the messages logged under the umeng tag in call order.
 */
package com.garmevik.adsdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

/** The analytics wrappers reach the analytics stand-in with their names and values. */
@RunWith(RobolectricTestRunner.class)
public class AdUMengTest {

    @Test
    public void levelsAndEventsReachTheAnalytics() {
        AdUMeng.init(Robolectric.buildActivity(Activity.class).setup().get());
        HashMap<String, String> map = new HashMap<>();
        map.put("level", "3");
        AdUMeng.startLevel("level3");
        AdUMeng.finishLevel("level3");
        // One call with a map and a value logs two lines: the event with its map, then
        // onEventValue with null in place of the map and the value 12.
        AdUMeng.onEvent("shop", map, 12);

        List<String> logged = ShadowLog.getLogsForTag("umeng").stream().map(log -> log.msg).collect(Collectors.toList());
        assertEquals(List.of("startLevel level3", "finishLevel level3", "onEvent shop {level=3}",
                "onEventValue shop null 12"), logged);
    }
}
