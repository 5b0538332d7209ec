/*
 * Opens a full-screen WebView in its own window, added directly through the WindowManager with the
 * window type that MiExToast provides. show() fetches the WindowManager if needed, builds the
 * window params once, and creates a fresh root layout and WebView sized to the screen. It then
 * adds the window and only after that sets the client and starts the page load. remove() detaches
 * and destroys that WebView and drops the WindowManager reference; the static isShowing flag keeps
 * show() from stacking a second window.
 */
package com.garmevik.adsdk;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

/**
 * Shows a full-screen WebView in an overlay window (a toast window before Android 8); only one
 * instance exists per process.
 */
public class WebWindowManager {
    private Context context;

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWindowManagerParams;
    private RelativeLayout mRootView;
    private WebView mWebView;
    private RelativeLayout.LayoutParams mRootLayoutParams;
    private WebSettings mWebSettings;
    private double mWidth,mHeight;

    public static boolean isShowing=false;
    public static boolean reSume=false;
    /**
     * Single instance that holds the Context from the first getInstance() call.
     */
    private static WebWindowManager mWM;

    private WebWindowManager(Context context){
        this.context = context;
    }

    public static WebWindowManager getInstance(Context context){
        if(mWM == null){
            mWM = new WebWindowManager(context);
        }
        return mWM;
    }

    public void show(){
        // Guards against adding a second window while one is already shown.
        if (!isShowing) {
            isShowing = true;
            if (mWindowManager == null) {
                mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            }
            // The params are built only on the first call and reused afterwards.
            getWindowManagerParams();
            mRootView = new RelativeLayout(context);
            // Must run before the next line, since it creates mRootLayoutParams.
            initWebView();
            mRootView.setLayoutParams(mRootLayoutParams);
            // The same params object serves both root and WebView: screen-sized and centred.
            mRootView.addView(mWebView, mRootLayoutParams);
            // The window is added before setListener() starts the load.
            mWindowManager.addView(mRootView, mWindowManagerParams);
            setListener();
        }
    }

    private void initWebView(){
        mWidth=context.getResources().getDisplayMetrics().widthPixels;
        mHeight=context.getResources().getDisplayMetrics().heightPixels;

        mWebView=new WebView(context);
        mWebSettings=mWebView.getSettings();
        mWebSettings.setSaveFormData(false);//密码
        mWebSettings.setSupportZoom(false);//缩放
        mWebSettings.setDomStorageEnabled(true);

        mWebSettings.setDefaultTextEncodingName("UTF-8");
        mWebSettings.setJavaScriptEnabled(true);//是否允许JavaScript脚本运行
        // Cached content is used when present, even if stale, and the network only otherwise.
        mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//设置缓存模式
        // A transparent background lets whatever lies under the window show through until the page
        // paints.
        mWebView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));

        mRootLayoutParams = new RelativeLayout.LayoutParams((int)mWidth, (int)mHeight);
        mRootLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mWebView.setLayoutParams(mRootLayoutParams);
    }

    private void getWindowManagerParams() {
        if (mWindowManagerParams == null) {
            mWindowManagerParams = new WindowManager.LayoutParams();
            mWindowManagerParams.type = MiExToast.WINDOW_TYPE;
            mWindowManagerParams.flags =mWindowManagerParams.flags |  WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            mWindowManagerParams.x =0;//x坐标
            mWindowManagerParams.y = 0;//y坐标

            // Not focusable, so the window takes no key input; this assignment sets the final
            // flags.
            mWindowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            // Fills the screen in both directions.
            mWindowManagerParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            mWindowManagerParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            mWindowManagerParams.gravity = Gravity.BOTTOM;
            // RGBA_8888 keeps an alpha channel so that the transparent WebView background takes
            // effect.
            mWindowManagerParams.format = PixelFormat.RGBA_8888;

        }

    }

    private void setListener() {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Deferring to the default lets the WebView itself load each navigated URL.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        mWebView.loadUrl("http://www.baidu.com");
    }

    public void remove() {
        // Cleared before any check so that a later show() proceeds even if no window exists.
        WebWindowManager.isShowing = false;
        Log.d("web_window","remove");
        if (mWindowManager != null) {
            if (mRootView != null) {
                Log.d("web_window", "mRootView!=null");
                Toast.makeText(context,"remove",Toast.LENGTH_SHORT).show();
                mRootView.removeAllViews();
                // The window is removed after its children are cleared, then the WebView is
                // destroyed; mWindowManager is set to null so that show() fetches it again next
                // time.
                mWindowManager.removeView(mRootView);
                mWebView.destroy();
                mRootView = null;
            }
            // Nulled even when no root view existed, so show() always fetches the service anew.
            mWindowManager = null;
        }
    }
}
