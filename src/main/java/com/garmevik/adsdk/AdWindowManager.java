/*
 * Shows a full-screen promotional overlay that features one app, picked at random and weighted by
 * priority, from the list returned by MyDao or, when that list is empty, from bundled resource
 * arrays. show() sizes the inflated root to the screen, hands it to a MiExToast with one of three
 * entrance styles that rotate on each call, and starts a 3D rotation on the inner container. It
 * then loads the package list on a background thread and switches back to the UI thread for
 * initView(), which sizes the ad frame through initViewDpi(), loads the picture with Glide and
 * wires the close and click handlers. The static isShowing flag blocks a second show() until
 * remove() clears it, and a click logs an event, closes the overlay and opens the store page for
 * the chosen package.
 */
package com.garmevik.adsdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.garmevik.adsdk.database.MyDao;
import com.garmevik.adsdk.model.GamePackage;
import com.garmevik.adsdk.utils.AdLog;
import com.garmevik.adsdk.utils.AdSDKTools;
import com.garmevik.adsdk.widget.Rotate3dAnimation;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class AdWindowManager {

    private Context mContext;
    /**
     * Holds the first context passed in; later getInstance calls return this object and ignore
     * their argument.
     */
    private static AdWindowManager instance;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWindowManagerParams;

    private RelativeLayout mRootView;
    private RelativeLayout.LayoutParams mRootLayoutParams;
    /**
     * Counts calls to show(); its value mod 3 picks the entrance animation and, in initViewDpi,
     * the scale.
     */
    private int anim_index = 0;
    private List<GamePackage> gamePackages;
    /**
     * Static and shared by every caller: set by show() and cleared only by remove().
     */
    public static boolean isShowing = false;
    public static boolean reSume = false;
    /**
     * Position in gamePackages of the package shown now; reset to -1 before each weighted pick and
     * read again when the ad is clicked.
     */
    private int index = -1;
    private MiExToast miExToast;
    /**
     * Default image size used by initViewDpi before any picture has loaded; onResourceReady
     * overwrites both with the last image's intrinsic size, so each show() sizes its frame by the
     * previously loaded picture.
     */
    int imageWidth = 480;
    int imageHeight = 800;
    /**
     * Overwritten in initViewDpi: 1 selects the full-screen layout (rl2, ad2_iv2), any other value
     * selects the framed layout (rl, ad2_iv).
     */
    float scale = 0.9f;
    private double mWidth;
    private double mHeight;
    /**
     * Counts successful image loads; its value mod 4 picks which of the four frame drawables
     * covers the ad.
     */
    private int frame_numb;


    private AdWindowManager(Context context) {
        mContext = context;

        if (mWindowManager == null) {
            mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        }
    }

    public static AdWindowManager getInstance(Context context) {

        if (instance == null) {
            instance = new AdWindowManager(context);
        }

        return instance;
    }

    public void show() {

        // A second call while the overlay is up returns at once and builds nothing.
        if (isShowing) {
            return;
        } else {
            isShowing = true;
        }

        getWindowManagerParams();
        mRootView = (RelativeLayout) View.inflate(mContext, R.layout.ad_window_manager_ll, null);
        // Screen size is taken from AdSDK.getActivity() rather than mContext, so an activity must
        // be set before show() runs.
        int screenWidth = AdSDK.getActivity().getResources().getDisplayMetrics().widthPixels;
        int screenHeight = AdSDK.getActivity().getResources().getDisplayMetrics().heightPixels;
        DisplayMetrics dm = new DisplayMetrics();

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        // Real screen height, read through reflection
        int realHeight = 0;
        // getRealMetrics is reached by reflection; if the lookup or call throws, realHeight stays
        // 0, and the value is only logged.
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        try {
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, displayMetrics);
            realHeight = displayMetrics.heightPixels;

        } catch (Exception e) {
            e.printStackTrace();
        }
        AdLog.e(this.getClass(), "show success:  DisplayMetrics().heightPixels=" + dm.heightPixels + "   dpi:" + realHeight);
        LinearLayout ll = (LinearLayout) mRootView.findViewById(R.id.ll);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ll.getLayoutParams();
        // Stretches the outer container to the full screen in pixels so it matches the MiExToast
        // size set below.
        layoutParams.width = screenWidth;
        layoutParams.height = screenHeight;
        ll.setLayoutParams(layoutParams);
        miExToast = new MiExToast(mContext);
        miExToast.setDuration(0);
        miExToast.setParamsWidthAndHeight(screenWidth, screenHeight);
        miExToast.setParamsXY(0, 0);
        miExToast.setView(mRootView);

        RelativeLayout ll_rotate = (RelativeLayout) mRootView.findViewById(R.id.ll_rotate);

        // Rotation pivot is the screen centre, e.g. 1080x1920 gives (540, 960) with no depth
        // offset.
        final float centerX = screenWidth / 2.0f;
        final float centerY = screenHeight / 2.0f;
        final float centerZ = 0.0f;
        Rotate3dAnimation rotateAnimation = null;
        // Three variants in turn: left entrance with a Y-axis turn, right entrance with a Y-axis
        // turn from 89 to 0, and top entrance with an X-axis turn.
        if (anim_index % 3 == 0) {
            miExToast.setAnimations(R.style.WindowManager_FromLeft);
            rotateAnimation = new Rotate3dAnimation(270, 359, centerX, centerY, centerZ, Rotate3dAnimation.ROTATE_Y_AXIS, true);
        } else if (anim_index % 3 == 1) {
            miExToast.setAnimations(R.style.WindowManager_FromRight);
            rotateAnimation = new Rotate3dAnimation(89, 0, centerX, centerY, centerZ, Rotate3dAnimation.ROTATE_Y_AXIS, true);
        } else if (anim_index % 3 == 2) {
            miExToast.setAnimations(R.style.WindowManager_Top);
            rotateAnimation = new Rotate3dAnimation(270, 359, centerX, centerY, centerZ, Rotate3dAnimation.ROTATE_X_AXIS, true);
        }
        // Incremented before initView runs, so initViewDpi sees the next value: the first show
        // uses the left entrance but scale 0.9, the third uses the top entrance and scale 1.
        anim_index++;

        miExToast.show();

        rotateAnimation.setDuration(500);
        // Waits 320 ms before turning and then runs for 500 ms, speeding up through the turn.
        rotateAnimation.setStartOffset(320);
        rotateAnimation.setInterpolator(new AccelerateInterpolator());
        ll_rotate.startAnimation(rotateAnimation);


        AdSDKTools.runOnBgThread(new Runnable() {
            @Override
            public void run() {
                // The database query runs off the UI thread; gamePackages is replaced here and
                // read later by initView and the click handler.
                gamePackages = MyDao.getInstance(mContext).getAd2();
                // Fallback built from four parallel arrays indexed by the same i; PackageName sets
                // the count, so the other arrays must be at least as long.
                if (gamePackages.size() == 0) {
                    String[] PackageName = mContext.getResources().getStringArray(R.array.PackageName_ad2);
                    String[] AppName = mContext.getResources().getStringArray(R.array.AppName_ad2);
                    String[] IconUrl = mContext.getResources().getStringArray(R.array.IconUrl_ad2);
                    int[] IsNewHot = mContext.getResources().getIntArray(R.array.IsNewHot_ad2);
                    gamePackages = new ArrayList<GamePackage>();
                    for (int i = 0; i < PackageName.length; i++) {
                        GamePackage gamePackage = new GamePackage();
                        gamePackage.setAppName(AppName[i]);
                        // Each IconUrl entry is appended straight after the package name with no
                        // separator, so every entry must bring its own leading path.
                        gamePackage.setImageUrl("android.resource://" + mContext.getPackageName() + IconUrl[i]);
                        gamePackage.setPackageName(PackageName[i]);
                        gamePackage.setIsNewHot(IsNewHot[i]);
                        // Every fallback entry gets the same priority, so the weighted pick below
                        // becomes uniform.
                        gamePackage.setPriority(100);
                        gamePackages.add(gamePackage);
                    }
                    AdLog.e(AdWindowManager.class, "runOnBgThread:1,size:" + gamePackages.size());
                }
                // Views may only be changed on the UI thread, so initView is posted there once the
                // list is ready.
                AdSDKTools.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        AdLog.e(AdWindowManager.class, "runOnUIThread:  height:" + imageHeight + "   ,width:" + imageWidth);
                        initView();
                    }
                });
                // Runs on the background thread and may log before initView has run.
                AdLog.e(AdWindowManager.class, "runOnBgThread:2, size:" + gamePackages.size());
            }
        });
    }

    private void initView() {
        initViewDpi();
        ImageView ad2_iv;
        ImageView isnew_iv;
        ImageView left_delete_iv;
        ImageView right_delete_iv;
        // The two delete buttons are shared by both layouts; only the ad image and badge views
        // differ by scale.
        if (scale != 1) {
            ad2_iv = (ImageView) mRootView.findViewById(R.id.ad2_iv);
            isnew_iv = (ImageView) mRootView.findViewById(R.id.isnew_iv);
            left_delete_iv = (ImageView) mRootView.findViewById(R.id.left_delete_iv);
            right_delete_iv = (ImageView) mRootView.findViewById(R.id.right_delete_iv);
        } else {
            ad2_iv = (ImageView) mRootView.findViewById(R.id.ad2_iv2);
            isnew_iv = (ImageView) mRootView.findViewById(R.id.isnew_iv2);
            left_delete_iv = (ImageView) mRootView.findViewById(R.id.left_delete_iv);
            right_delete_iv = (ImageView) mRootView.findViewById(R.id.right_delete_iv);
        }

        if (gamePackages != null && gamePackages.size() > 0) {
            // Weighted pick: sum all priorities, draw rr in [0, sum), then take the first package
            // whose running total exceeds rr. Example: priorities 100, 50, 50 give sum 200; rr =
            // 120 fails at 100 and succeeds at 150, so index = 1.
            int priorityAll = 0;
            for (int i = 0; i < gamePackages.size(); i++) {
                priorityAll += gamePackages.get(i).getPriority();
                AdLog.e(AdWindowManager.class, "gamePackages.get(" + i + ").getPriority():" + gamePackages.get(i).getPriority());
            }
            Random r = new Random();
            // The priorities must add up to more than zero, since Random.nextInt needs a positive
            // bound.
            int rr = r.nextInt(priorityAll);

            int priority = 0;
            index = -1;
            for (int i = 0; i < gamePackages.size(); i++) {
                priority += gamePackages.get(i).getPriority();
                // The index == -1 test keeps the first match; later packages whose running total
                // also exceeds rr are ignored.
                if (rr < priority && index == -1) {
                    index = i;
                }
            }
            AdLog.e(AdWindowManager.class, "initView :gamePackages.size() > 0:" + imageHeight + "   ,width:" + imageWidth);
            // DiskCacheStrategy.SOURCE keeps the original downloaded data on disk, and
            // R.drawable.error is shown if the load fails.
            Glide.with(mContext)
                    .load(gamePackages.get(index).getImageUrl())
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.drawable.error)
                    .into(new ViewTarget<ImageView, GlideDrawable>(ad2_iv) {

                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation anim) {
                            // remove() sets mRootView to null, so a load that finishes after the
                            // overlay closed changes nothing.
                            if (mRootView != null) {
                                imageHeight = resource.getIntrinsicHeight();
                                imageWidth = resource.getIntrinsicWidth();
                                AdLog.e(AdWindowManager.class, "onResourceReady:height:" + imageHeight + "   ,width:" + imageWidth);
                                ImageView myView = this.view;
                                // The picture goes in the background, stretched with FIT_XY, and
                                // on the framed layout one of four frame drawables is drawn on top
                                // of it.
                                myView.setBackgroundDrawable(resource);
                                myView.setScaleType(ImageView.ScaleType.FIT_XY);
                                if (scale != 1) {
                                    switch (frame_numb % 4) {
                                        case 0:
                                            myView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.frame_1));
                                            break;
                                        case 1:
                                            myView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.frame_2));
                                            break;
                                        case 2:
                                            myView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.frame_3));
                                            break;
                                        case 3:
                                            myView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.frame_4));
                                            break;
                                    }
                                }
                                // Increments on every load that reaches here, including the
                                // full-screen layout where no frame is drawn.
                                frame_numb++;
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            AdLog.e(AdWindowManager.class, "onLoadFailed:" + e.toString());
                            ImageView myView = this.view;
                            // errorDrawable is the R.drawable.error placeholder set on the
                            // request, used here as the background.
                            myView.setBackgroundDrawable(errorDrawable);
                        }
                    });

        }

        // IsNewHot 1 shows the "new" badge and 2 the "hot" badge, both with the left close button;
        // any other value shows no badge and uses the right close button.
        if (gamePackages.get(index).getIsNewHot() == 1) {
            left_delete_iv.setVisibility(View.VISIBLE);
            left_delete_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove();
                }
            });
            isnew_iv.setVisibility(View.VISIBLE);
            isnew_iv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.isnew));
        } else if (gamePackages.get(index).getIsNewHot() == 2) {
            left_delete_iv.setVisibility(View.VISIBLE);
            left_delete_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove();
                }
            });
            isnew_iv.setVisibility(View.VISIBLE);
            isnew_iv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.hot));
        } else {
            right_delete_iv.setVisibility(View.VISIBLE);
            right_delete_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove();
                }
            });
        }
        ad2_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event name comes from the "adsdk" shared preferences under "ad2_event",
                // falling back to "AdSDK_ad2".
                String ad2_event = AdSDK.getContext().getSharedPreferences("adsdk", Context.MODE_PRIVATE).getString("ad2_event", "AdSDK_ad2");
                AdLog.d(AdWindowManager.class, "ad2_event:" + ad2_event);
                HashMap<String, String> args = new HashMap<String, String>();
                String packageName = gamePackages.get(index).getPackageName();
                args.put("packageName", packageName);
                AdUMeng.onEvent(ad2_event, args);

                // The overlay is hidden before the store page opens, and isShowing is cleared so a
                // later show() can run.
                remove();
                sendIntent(gamePackages.get(index).getPackageName());
            }
        });
    }

    /**
     * Fits the ad frame inside scale times the screen while keeping the image's aspect ratio, then
     * applies the size to rl or rl2.
     */
    private void initViewDpi() {
        int screenWidth = AdSDK.getActivity().getResources().getDisplayMetrics().widthPixels;
        int screenHeight = AdSDK.getActivity().getResources().getDisplayMetrics().heightPixels;
        if (anim_index % 3 == 0) {
            scale = 1f;
        } else if (anim_index % 3 == 1) {
            scale = 0.9f;
        } else if (anim_index % 3 == 2) {
            scale = 0.9f;
        }

        if (screenWidth < screenHeight) {
            mWidth = screenWidth * scale;
            // Casting imageHeight to float first keeps the ratio fractional; with ints, 800 / 480
            // would give 1. Example: 1080x1920 portrait at 0.9 with an 800x480 image gives width
            // 972 and height 1620.
            mHeight = (float) imageHeight / imageWidth * mWidth;
            // If the frame would be too tall, fit the height instead; e.g. a 1200x480 image gives
            // 2430 > 1728, so height 1728 and width 691.2, cast to 691.
            if (mHeight >= screenHeight * scale) {
                mHeight = (screenHeight * scale);
                mWidth = (mHeight * imageWidth / imageHeight);
            }
        } else {
            // Landscape always fits by height: 1920x1080 at 0.9 with an 800x480 image gives height
            // 972 and width 583.2, cast to 583.
            mHeight = (screenHeight * scale);
            mWidth = (mHeight * imageWidth / imageHeight);
        }
        // At scale 1 in portrait the aspect ratio is dropped and the frame fills the whole screen.
        if (scale == 1 && screenWidth < screenHeight) {
            mWidth = screenWidth;
            mHeight = screenHeight;
        }

        if (scale != 1) {
            RelativeLayout rl = (RelativeLayout) mRootView.findViewById(R.id.rl);
            rl.setVisibility(View.VISIBLE);
            mRootLayoutParams = (RelativeLayout.LayoutParams) rl.getLayoutParams();
            mRootLayoutParams.width = (int) mWidth;
            mRootLayoutParams.height = (int) mHeight;
            rl.setLayoutParams(mRootLayoutParams);

        } else {
            RelativeLayout rl = (RelativeLayout) mRootView.findViewById(R.id.rl2);
            rl.setVisibility(View.VISIBLE);
            mRootLayoutParams = (RelativeLayout.LayoutParams) rl.getLayoutParams();
            mRootLayoutParams.width = (int) mWidth;
            mRootLayoutParams.height = (int) mHeight;
            rl.setLayoutParams(mRootLayoutParams);
        }
    }

    private void sendIntent(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Opens the package's Google Play page with campaign referrer parameters appended to the
        // query.
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName + "&referrer=utm_source%3Dsamplestudio%26utm_campaign%3Dc2"));
        // Needed when starting an activity from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Builds a market intent for the given context's own package; it is only returned, not
     * started, and carries no new-task flag.
     */
    public Intent getIntent(Context context) {
        String packageName = context.getPackageName();
        Uri uri = Uri.parse("market://details?id=" + packageName);
        return new Intent(Intent.ACTION_VIEW, uri);
    }


    /**
     * Opens any URL with ACTION_VIEW in a new task; if no app can handle it, a short toast is
     * shown through mContext instead.
     */
    public void start(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mContext, "Couldn't launch the market !",
                    Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * This returns true when no activity can handle the intent, meaning nothing would launch it.
     */
    public boolean judge(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities that accept the default category, the ones
        // startActivity could pick for this intent.
        List<ResolveInfo> resolveInfos = context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if ((resolveInfos == null) || (resolveInfos.size() <= 0)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * The params are built only once and then reused on every later show().
     */
    private void getWindowManagerParams() {
        if (mWindowManagerParams == null) {
            mWindowManagerParams = new WindowManager.LayoutParams();
            mWindowManagerParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            // The window never takes key focus, so input keeps going to the app behind, and it is
            // laid out over the whole screen area.
            mWindowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            mWindowManagerParams.x = 0;
            mWindowManagerParams.y = 0;
            mWindowManagerParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            mWindowManagerParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            mWindowManagerParams.gravity = Gravity.BOTTOM;
            mWindowManagerParams.format = PixelFormat.RGBA_8888;
        }
    }

    public void remove() {
        // Cleared even when nothing is on screen, so show() is never left blocked.
        isShowing = false;
        if (mWindowManager != null && mRootView != null) {
            miExToast.hide();
            // Dropping the root view tells pending Glide callbacks to skip their work, and the
            // next show() inflates a new view.
            mRootView = null;
        }
    }

}
