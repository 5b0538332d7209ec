package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.garmevik.adsdk.AdSDK;

/**
 * The game's activity: starts the ad SDK and forwards the lifecycle and the back key to it.
 */
public class AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdSDK.init(this);
        // The button is a sixth of the short side, centred one button width from the left edge
        // and a third of the screen up from the bottom, so it lies wholly on screen.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = Math.min(dm.widthPixels, dm.heightPixels) / 6;
        AdSDK.showAD(width, dm.heightPixels / 3, width);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdSDK.onResume();
    }

    @Override
    protected void onPause() {
        AdSDK.onPause();
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        AdSDK.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && AdSDK.onKeyDown()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
