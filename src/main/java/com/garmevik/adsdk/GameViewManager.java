/*
 * Keeps one shared instance that builds a square clickable view from a second layout and hands it
 * to a MiExToast, together with the stored position and the Anim_Toast style. show(int,int,int)
 * stores the position, width and screen size without checking the position, then calls show().
 * That method checks only the width and loads the image in the same step: a URL from preferences
 * goes through Glide, otherwise a local frame animation starts. A loaded GIF is replayed by a
 * Handler runnable after its total frame delay plus two seconds, until a click or remove() stops
 * it.
 */
package com.garmevik.adsdk;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.garmevik.adsdk.utils.AdLog;

import java.lang.ref.WeakReference;

public class GameViewManager {


    /**
     * Static and shared: show() sets it, and clears it again when the size is invalid; remove()
     * clears it.
     */
    public static boolean isShowing = false;

    /**
     * Replaced on every getInstance call, so layout, preferences and Glide requests use the
     * context passed most recently.
     */
    private Context context;

    private RelativeLayout mRootView;
    private static GameViewManager sInstance;

    /**
     * Stored as given: left and top get no range check before reaching MiExToast.
     */
    private int mLeft = -1;
    private int mTop = -1;
    private int mWidth = -1;

    private MiExToast miExToast;
    /**
     * Both stay -1 until show(int,int,int) runs. If show() runs alone, every width fails the
     * check, since 0 or more is >= -1.
     */
    private int width = -1;
    private int height = -1;

    private GameViewManager(Context context) {
        this.context = context;
    }

    /**
     * Lazily creates the singleton without synchronization. An existing instance keeps its state
     * and only takes the new context.
     */
    public static GameViewManager getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new GameViewManager(context);

        }
        sInstance.setContext(context);
        return sInstance;
    }

    private void setContext(Context context) {
        this.context = context;

    }

    public void show(int left, int top, int width) {
        mLeft = left;
        mTop = top;
        this.mWidth = width;
        this.width = context.getResources().getDisplayMetrics().widthPixels;
        this.height = context.getResources().getDisplayMetrics().heightPixels;
        show();
    }

    public static boolean reSume = false;

    public void show() {

        // A call while the view is visible does nothing. A failed width check clears the flag
        // again, so it does not block a later call.
        if (!isShowing) {
            Log.e("adsdk", "GameViewManager show success:  DisplayMetrics().widthPixels=" + width + ",DisplayMetrics().heightPixels=" + height);

            isShowing = true;

            // On a 720-pixel-wide screen, widths 0 to 719 pass.
            if (mWidth < 0 || mWidth >= width) {
                Log.e("adsdk", "GameViewManager show: mWidth is invalid");
                isShowing = false;
            } else {
                mRootView = (RelativeLayout) View.inflate(context, R.layout.bounceview_manager_rl2, null);
                // A click logs an event name from preferences (default AdSDK_button1) and opens
                // GameViewPagerWindowManager. It cancels the replay, stops the frame animation if
                // set, and sets the static isClicked.
                mRootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String animImage1_event = AdSDK.getContext().getSharedPreferences("adsdk", Context.MODE_PRIVATE).getString("animImage1_event", "AdSDK_button1");
                        AdLog.d(GameViewManager.class, "animImage1_event:" + animImage1_event);
                        AdUMeng.onEvent(animImage1_event);
                        GameViewPagerWindowManager.getInstance(context).show();
                        mHandler.removeMessages(0);
                        mHandler.removeCallbacks(runnable);

                        if (anim != null) {
                            anim.stop();
                        }
                        isClicked = true;
                    }
                });
                ImageView iv_rocket = (ImageView) mRootView.findViewById(R.id.iv_rocket2);

                //                    调整图片尺寸
                ViewGroup.LayoutParams lp = iv_rocket.getLayoutParams();
                lp.width = mWidth;
                lp.height = mWidth;
                iv_rocket.setLayoutParams(lp);


                miExToast = new MiExToast(context);
                miExToast.setDuration(Toast.LENGTH_SHORT);
                miExToast.setParamsWidthAndHeight(mWidth, mWidth);
                miExToast.setParamsXY(mLeft, mTop);
                miExToast.setView(mRootView);
                miExToast.setAnimations(R.style.Anim_Toast);


                miExToast.show();

                WeakReference<ImageView> imageViewWeakReference = new WeakReference<ImageView>(iv_rocket);
                final ImageView image = imageViewWeakReference.get();
                // A GIF has its frame delays summed into duration once, while duration is 0, and
                // is then played once with a replay scheduled after duration plus 2000 ms. A
                // non-GIF fails the cast and is shown as a still background.
                target = new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, GlideAnimation<? super Drawable> glideAnimation) {
                        try {
                            gifDrawable = (GifDrawable) resource;
                            GifDecoder gifDecoder = gifDrawable.getDecoder();
                            if (duration == 0) {
                                for (int i = 0; i < gifDrawable.getFrameCount(); i++) {
                                    duration += gifDecoder.getDelay(i);
                                }
                            }
                            image.setBackgroundDrawable(gifDrawable);
                            if (!isClicked) {
                                gifDrawable.setLoopCount(1);
                                gifDrawable.start();
                                mHandler.postDelayed(runnable, duration + 2000);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            image.setBackgroundDrawable(resource);
                        }
                    }
                };
                // Read again on each show, so a changed preference applies at the next show after
                // remove(). An empty value selects the anim_btn_green frame animation.
                String animImage1_animImageUrl = context.getSharedPreferences("adsdk", Context.MODE_PRIVATE).getString("animImage1_animImageUrl", "");
                if (!animImage1_animImageUrl.equals("")) {
                    drawableRequestBuilder =
                            Glide.with(context).load(animImage1_animImageUrl).centerCrop().placeholder(R.drawable.game_green) .diskCacheStrategy(DiskCacheStrategy.SOURCE);
                    if (image != null) {
                        drawableRequestBuilder.into(target);
                    }
                } else if (image != null) {
                    image.setBackgroundResource(R.drawable.anim_btn_green);
                    anim = (AnimationDrawable) image.getBackground();
                    anim.start();
                }
            }

        }
    }

    private void initView() {

    }
    AnimationDrawable anim;
    GifDrawable gifDrawable;
    DrawableRequestBuilder drawableRequestBuilder;
    SimpleTarget target;
    /**
     * Skips the restart while gifDrawable is null, which remove() sets, but keeps rescheduling as
     * long as mRootView is non-null.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mRootView != null) {
                if (gifDrawable != null) {
                    gifDrawable.start();
                }
                mHandler.postDelayed(runnable, duration + 2000);
            }

        }
    };
    /**
     * Total GIF frame delay in milliseconds. It is only computed while 0, so the first GIF's
     * length is kept for later shows.
     */
    long duration = 0;


    /**
     * Cancels the replay and a pending image load and clears the image references before hiding,
     * and resets isShowing even when nothing was shown.
     */
    public void remove() {
        isShowing = false;
        if (mRootView != null) {
            mHandler.removeMessages(0);
            mHandler.removeCallbacks(runnable);
            Glide.clear(target);
            drawableRequestBuilder = null;
            gifDrawable = null;

            miExToast.hide();
            mRootView = null;
        }
    }

    /**
     * This is only ever set to true. Once set, later GIF loads show the image without starting
     * playback or the replay.
     */
    public static boolean isClicked = false;


    /**
     * Uses the looper of the thread that creates the instance, which is where the delayed replays
     * run.
     */
    private Handler mHandler = new Handler();


}
