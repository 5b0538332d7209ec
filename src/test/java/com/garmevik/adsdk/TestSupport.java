package com.garmevik.adsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.garmevik.adsdk.database.MyDao;
import com.garmevik.adsdk.network.NetWorkApi;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Shared test steps: the SDK's static state back to its first values, windows, waiting. */
public class TestSupport {
    /**
     * Only static non-final fields of these classes go back to their first values; statics of a
     * class left out of this list carry over from one test to the next.
     */
    private static final Class<?>[] STATEFUL = {AdSDK.class, AdUMeng.class, AdWindowManager.class,
            BounceViewManager.class, GameViewManager.class, GameViewPagerWindowManager.class,
            WebWindowManager.class, MyDao.class, NetWorkApi.class};
    /**
     * Keyed by Field and kept for the whole JVM. The first resetSdk call records the values.
     * Objects go back by reference, so changes made inside a kept list or map are not undone.
     */
    private static final Map<Field, Object> FIRST_VALUES = new HashMap<>();

    /** The SDK keeps its state in statics, which outlive a test: each test starts from the first values. */
    public static void resetSdk() throws Exception {
        // The dao is closed before the loop below replaces the myDao reference, because after that
        // this instance can no longer be reached to close it.
        Field dao = MyDao.class.getDeclaredField("myDao");
        dao.setAccessible(true);
        if (dao.get(null) != null) {
            ((MyDao) dao.get(null)).Close();
        }
        for (Class<?> c : STATEFUL) {
            for (Field f : c.getDeclaredFields()) {
                // Finals are skipped because Field.set on a static final field throws even after
                // setAccessible.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    if (!FIRST_VALUES.containsKey(f)) {
                        FIRST_VALUES.put(f, f.get(null));
                    }
                    // On the first call this puts back the value just read, so the first call
                    // changes nothing.
                    f.set(null, FIRST_VALUES.get(f));
                }
            }
        }
    }

    /** Stores the online config as the UMeng console would, then inits the SDK from an activity. */
    public static Activity startSdk(String onlineConfig) {
        storeOnlineConfig(onlineConfig);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdSDK.init(activity);
        return activity;
    }

    /** The online config as the UMeng console pushes it, read by the analytics stand-in. */
    public static void storeOnlineConfig(String onlineConfig) {
        // commit writes before returning, so AdSDK.init, which runs right after, finds the config.
        context().getSharedPreferences("umeng_online_config", Context.MODE_PRIVATE).edit()
                .putString("ad_icon_opts", onlineConfig).commit();
    }

    /** Inits the SDK with the switch on and no new version, so nothing is fetched. */
    public static Activity startSdk() {
        return startSdk(config("1.0.0", ""));
    }

    public static String config(String version, String resUrl) {
        // For example, config("2", "u") gives "{switch=1},{version=2},{res_url=u}".
        return "{switch=1},{version=" + version + "},{res_url=" + resUrl + "}";
    }

    public static SharedPreferences prefs() {
        return context().getSharedPreferences("adsdk", Context.MODE_PRIVATE);
    }

    public static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The overlay windows the SDK has on screen. */
    public static List<View> windows() {
        WindowManager wm = (WindowManager) context().getSystemService(Context.WINDOW_SERVICE);
        List<View> overlays = new ArrayList<>();
        for (View view : Shadow.<ShadowWindowManagerImpl>extract(wm).getViews()) {
            // Only overlay windows count, so the activity's own window never appears in this list.
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    /**
     * Returns the first overlay holding a view with this id, or null if there is none.
     */
    public static View window(int id) {
        for (View view : windows()) {
            if (view.findViewById(id) != null) {
                return view;
            }
        }
        return null;
    }

    /** Runs the main looper, with background threads and Glide given time, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 10 seconds of wall time. The condition is checked before each idle, so a
        // condition that already holds returns without running the looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // idle only runs main-looper tasks; the sleep gives background threads real time to
            // progress.
            Thread.sleep(5);
        }
    }

    public static void advance(long millis) {
        // This moves the looper clock forward and runs the tasks that come due; waitFor never
        // moves this clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
