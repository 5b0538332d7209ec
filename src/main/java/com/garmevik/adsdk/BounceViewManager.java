/*
 * Keeps one shared instance that builds a square clickable view from a layout, sizes its image to
 * the requested width, and hands it to a MiExToast with a position and an animation style for
 * display. The three-argument show() checks the position against the screen metrics before calling
 * the no-argument show(). That show() checks the width, builds the view and then calls initView(),
 * which loads the button image: a remote image through Glide, or a local frame animation. When the
 * loaded image is a GIF, a Handler runnable replays it after its total frame delay plus two
 * seconds, until a click or remove() stops it.
 */
package com.garmevik.adsdk;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.garmevik.adsdk.database.MyDao;
import com.garmevik.adsdk.model.GamePackage;
import com.garmevik.adsdk.utils.AdLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that shows a floating square button as an overlay window and replays its animated
 * image on a timer until clicked or removed.
 */
public class BounceViewManager {


    /**
     * Static, so it is shared by every caller; remove() clears it and show() sets it, clearing it
     * again when the size check fails.
     */
    public static boolean isShowing = false;

    /**
     * Replaced on every getInstance call, so resources, preferences and Glide requests use the
     * context passed most recently.
     */
    private Context context;
    /**
     * Fetched lazily in show() and nulled in remove(), which cleans up only while this is
     * non-null.
     */
    private WindowManager mWindowManager;

    private RelativeLayout mRootView;
    private WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
    private static BounceViewManager sInstance;

    /**
     * Both stay -1 until show(int,int,int) stores them; they are handed to MiExToast as the view's
     * position.
     */
    private int mLeft = -1;
    private int mTop = -1;
    private int mRootViewWidth;
    /**
     * Side length in pixels of the square view. show() rejects a value below 0 and a value equal
     * to or above the screen width.
     */
    private int mWidth = -1;
    private int mRootViewHeight;


    /**
     * Screen size in pixels, refreshed only by show(int,int,int). If only show() has run, width is
     * still -1 and every mWidth fails the check: a negative value fails the first test, and any
     * value of 0 or more is >= -1.
     */
    private int width = -1;
    private int height = -1;

    private BounceViewManager(Context context) {
        this.context = context;
    }

    /**
     * Lazily creates the singleton without synchronization. An existing instance keeps all its
     * state and only takes the new context.
     */
    public static BounceViewManager getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new BounceViewManager(context);

        }
        sInstance.setContext(context);
        return sInstance;
    }

    private void setContext(Context context) {
        this.context = context;

    }

    /**
     * left must lie in 0..screen width and top in 0..screen height, both bounds inclusive, or the
     * call only logs and returns. On a 1080x1920 screen, left=1080 passes and left=1081 does not.
     */
    public void show(int left, int top, int width) {
        mLeft = left;
        mTop = top;
        this.mWidth = width;
        this.width = context.getResources().getDisplayMetrics().widthPixels;
        this.height = context.getResources().getDisplayMetrics().heightPixels;

        if ( left < 0||left>this.width ) {
            Log.e("adsdk", "BounceViewManager show: mLeft is invalid");

        } else {
            mParams.x = mLeft;
            if (top < 0||top>height){
                Log.e("adsdk", "BounceViewManager show: mTop is invalid .DisplayMetrics().widthPixels=" + this.width + ",DisplayMetrics().heightPixels=" + height);
            } else {
                mParams.y =0;
                show();
            }
        }
    }

    public static boolean reSume = false;
    private int yPosition;


    public void show() {

        // A second show() while one is visible does nothing. isShowing is cleared again when the
        // width check fails, so a later valid show() still appears.
        if (!isShowing ) {

            // These logs only report three measures of the screen side by side: the display
            // metrics, the activity's default display, and the visible frame and content area.
            // Nothing reads the two rects afterwards.
            Log.e("adsdk", "BounceViewManager show success:  DisplayMetrics().widthPixels="+width+",DisplayMetrics().heightPixels=" + height);
            Log.e("adsdk", "BounceViewManager show success1:  DisplayMetrics().widthPixels="+AdSDK.getActivity().getWindowManager().getDefaultDisplay()
                    .getWidth()+",DisplayMetrics().heightPixels=" + AdSDK.getActivity().getWindowManager().getDefaultDisplay()
                    .getHeight());

            Rect outRect1= new Rect();
            AdSDK.getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect1);
            Log.e("adsdk", "BounceViewManager show success2:  DisplayMetrics().widthPixels="+outRect1.width()+",DisplayMetrics().heightPixels=" + outRect1.height());
            Rect rect= new Rect();
            // 获取window中显示的大小
            AdSDK.getActivity().getWindow().findViewById(Window.ID_ANDROID_CONTENT).getDrawingRect(rect);
            Log.e("adsdk", "BounceViewManager show success3:  DisplayMetrics().widthPixels="+rect.width()+",DisplayMetrics().heightPixels=" + rect.height());

            // The flag is set before the width check, and that check clears it again on failure.
            isShowing = true;

            if (mWindowManager == null) {
                mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            }


                // Checked against the stored screen width, so a 1080-pixel-wide screen accepts
                // widths 0 to 1079.
                if(mWidth<0||mWidth>=width) {
                    Log.e("adsdk", "BounceViewManager show: mWidth is invalid");
                    isShowing = false;
                } else {
                    mParams.height = mWidth;
                    mParams.width = mWidth;
                    mParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    //透明参数
                    mParams.format = PixelFormat.TRANSLUCENT;
                    //Toast类型窗口
                    mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                    //设置左上为重心
                    mParams.gravity = Gravity.LEFT | Gravity.TOP;

                    mParams.setTitle("Toast");
                    mRootView = (RelativeLayout) View.inflate(context, R.layout.bounceview_manager_rl, null);
                    // A click logs an event name taken from preferences (default AdSDK_button2)
                    // and opens AdWindowManager. It cancels the pending replay, stops the frame
                    // animation if one runs, and sets the static isClicked, so later GIF loads no
                    // longer start playback.
                    mRootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String animImage2_event = AdSDK.getContext().getSharedPreferences("adsdk", Context.MODE_PRIVATE).getString("animImage2_event", "AdSDK_button2");

                            AdLog.d(BounceViewManager.class,"animImage2_event:"+animImage2_event);
                            AdUMeng.onEvent(animImage2_event);
                            AdWindowManager.getInstance(context).show();
                            mHandler.removeMessages(0);
                            mHandler.removeCallbacks(runnable);
                            if (anim != null) {
                                anim.stop();
                            }
                            isClicked = true;
                        }
                    });
                    // An empty URL, which is the default, makes initView() use the local frame
                    // animation instead of a Glide load.
                    animImage2_animImageUrl = context.getSharedPreferences("adsdk", Context.MODE_PRIVATE).getString("animImage2_animImageUrl", "");
                    if(animImage2_animImageUrl.equals("")){
                        anim_index = 0;
                    }else {
                      anim_index = 0;
                    }
                    // The image gets the same square size that is passed to MiExToast.
                    ImageView iv_rocket = (ImageView) mRootView.findViewById(R.id.iv_rocket);
                    //                    调整图片尺寸
                    ViewGroup.LayoutParams lp = iv_rocket.getLayoutParams();
                    lp.width=mWidth;
                    lp.height=mWidth;
                    iv_rocket.setLayoutParams(lp);


                    miExToast = new MiExToast(context);
                    miExToast.setDuration(Toast.LENGTH_SHORT);
                    miExToast.setParamsWidthAndHeight(mWidth, mWidth);
                    miExToast.setParamsXY(mLeft,mTop);
                    miExToast.setView(mRootView);
                    // anim_index is always 0 at this point, so the Anim_Bounce style is chosen.
                    if (anim_index%2==0){
                        miExToast.setAnimations(R.style.Anim_Bounce);
                    }else if(anim_index%2==1){
                        miExToast.setAnimations(R.style.Anim_Toast);
                    }

                    miExToast.show();

                    ad2 = MyDao.getInstance(context).getAd2();
                    if (ad2.size() == 0) {
                        String[] packageNames = context.getResources().getStringArray(R.array.PackageName_ad2);
                        String[] appNames = context.getResources().getStringArray(R.array.AppName_ad2);
                        String[] imageUrls = context.getResources().getStringArray(R.array.IconUrl_ad2);
                        int[] isNewHots = context.getResources().getIntArray(R.array.IsNewHot_ad2);
                        ad2 = new ArrayList<>();
                        for (int i = 0; i < packageNames.length; i++) {
                            GamePackage game = new GamePackage();
                            game.setAppName(appNames[i]);
                            game.setImageUrl("android.resource://" + context.getPackageName() + imageUrls[i]);
                            game.setPackageName(packageNames[i]);
                            game.setIsNewHot(isNewHots[i]);
                            game.setPriority(100);
                            ad2.add(game);
                        }
                        AdLog.e(BounceViewManager.class,"runOnBgThread:1,size:"+ad2.size());
                    }

                    // Runs after mRootView is built and animImage2_animImageUrl is read, because
                    // initView() uses both.
                    initView();
                }

        }
    }

    /**
     * Set to 0 in both branches of show(). It picks the animation style and the local-image branch
     * in initView().
     */
    private int anim_index;

    private MiExToast miExToast;
    GlideDrawableImageViewTarget glideDrawableImageViewTarget;
    SimpleTarget<Drawable> target;
    String animImage2_animImageUrl;

    /**
     * With a URL, Glide loads the image into target, caching the source data and showing a
     * placeholder until it is ready. With no URL, the anim_btn_gift frame animation is set as the
     * background and started. The branch that indexes ad2 is not reached while anim_index is 0.
     */
    private void initView() {
        if (mRootView != null) {
            final ImageView iv_rocket = (ImageView) mRootView.findViewById(R.id.iv_rocket);
            WeakReference<ImageView> imageViewWeakReference = new WeakReference<ImageView>(iv_rocket);
            final ImageView image = imageViewWeakReference.get();
            glideDrawableImageViewTarget = new GlideDrawableImageViewTarget(image, 1);
            // A non-GIF resource fails the cast and is caught, and the drawable is then shown as a
            // still background.
            target=new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, GlideAnimation<? super Drawable> glideAnimation) {

                    try {
                        gifDrawable = (GifDrawable) resource;
                        GifDecoder gifDecoder = gifDrawable.getDecoder();

                        // The delays are summed only while duration is 0, so the first GIF's
                        // length is kept for later loads. For example, 10 frames of 100 ms give
                        // 1000 ms, so the replay comes every 3000 ms.
                        if (duration == 0) {
                            for (int i = 0; i < gifDrawable.getFrameCount(); i++) {
                                duration += gifDecoder.getDelay(i);
                            }
                        }
                        image.setBackgroundDrawable(gifDrawable);

                        // Once a click has set isClicked, the GIF is shown without being started
                        // or scheduled.
                        if (!isClicked) {
                            gifDrawable.setLoopCount(1);
                            gifDrawable.start();
                            mHandler.postDelayed(runnable, duration+2000);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        image.setBackgroundDrawable(resource);
                    }
                }
            };
            if (!animImage2_animImageUrl.equals("")) {
                drawableRequestBuilder =
                        Glide.with(context).load(animImage2_animImageUrl).centerCrop().placeholder(R.drawable.game_green) .diskCacheStrategy(DiskCacheStrategy.SOURCE);
                if (image != null) {
                    drawableRequestBuilder.into(target);
                }
            } else if (image != null) {
                if (anim_index == 0) {
                    image.setBackgroundResource(R.drawable.anim_btn_gift);
                    anim = (AnimationDrawable) image.getBackground();
                    anim.start();
                } else {
                    gamePackages_index =anim_index%ad2.size();

                }
            }
        }

    }

    private List<GamePackage> ad2;
    private int gamePackages_index=-1;
    AnimationDrawable anim;
    GifDrawable gifDrawable;
    DrawableRequestBuilder drawableRequestBuilder;


    /**
     * Cancels the replay and a pending image load and drops the loaded image before hiding, so no
     * callback touches a removed view.
     */
    public void remove() {

        isShowing = false;
        if (mWindowManager != null) {
            if (mRootView != null) {
                mHandler.removeMessages(0);
                mHandler.removeCallbacks(runnable);
                Glide.clear(target);
                drawableRequestBuilder=null;
                glideDrawableImageViewTarget=null;
                gifDrawable=null;

                miExToast.hide();
                mRootView = null;
            }
            // With this nulled, a second remove() does nothing until show() fetches the window
            // manager again.
            mWindowManager = null;
        }
    }
    /**
     * This is only ever set to true. Once set, later loads show the image but never start its
     * playback.
     */
    public static boolean isClicked = false;
    /**
     * Total GIF frame delay in milliseconds, used together with the fixed 2000 ms pause between
     * replays.
     */
    long duration = 0;
    /**
     * Restarts the GIF and reschedules itself every duration+2000 ms while the view exists.
     * remove() cancels the pending post, and mRootView being null stops the loop.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mRootView != null) {
                gifDrawable.start();
                mHandler.postDelayed(runnable, duration+2000);
            }

        }
    };
    ValueAnimator valueAnimator;


    /**
     * Created with the looper of the thread that builds the instance, so the delayed replays run
     * on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

        }
    };
}
