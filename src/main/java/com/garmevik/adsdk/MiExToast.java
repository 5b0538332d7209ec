package com.garmevik.adsdk;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * A toast-like floating window: show() adds the view to the context's WindowManager as an overlay
 * window (a toast window before Android 8) placed from the top left, and hide() removes it. A
 * duration of 0 keeps the window up until hide(); a duration above 0 hides it after that many
 * milliseconds.
 */
public class MiExToast {
    /** The window type of every SDK window: an overlay from Android 8 on, a toast before it. */
    static final int WINDOW_TYPE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_TOAST;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
    private View mView;
    private int mDuration;
    private boolean isShow = false;
    private Handler mHandler = new Handler();
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public MiExToast(Context context) {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mParams.type = WINDOW_TYPE;
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        mParams.format = PixelFormat.TRANSLUCENT;
        mParams.gravity = Gravity.LEFT | Gravity.TOP;
    }

    public void setView(View view) {
        mView = view;
    }

    public void setParamsWidthAndHeight(int width, int height) {
        mParams.width = width;
        mParams.height = height;
    }

    public void setParamsXY(int x, int y) {
        mParams.x = x;
        mParams.y = y;
    }

    public void setAnimations(int styleRes) {
        mParams.windowAnimations = styleRes;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void show() {
        if (!isShow) {
            mWindowManager.addView(mView, mParams);
            isShow = true;
            if (mDuration > 0) {
                mHandler.postDelayed(hideRunnable, mDuration);
            }
        }
    }

    public void hide() {
        mHandler.removeCallbacks(hideRunnable);
        if (isShow) {
            mWindowManager.removeView(mView);
            isShow = false;
        }
    }
}
