/*
 * Shows a full-screen overlay, through a MiExToast window, that holds a paged grid of promoted
 * apps, nine per page, with a row of page-indicator dots. show() inflates the layout and sizes it
 * in initView(), then starts one of three entry animations in rotation. It next loads the app list
 * on a background thread and, back on the UI thread, builds the pager only if remove() has not
 * cleared mRootView in the meantime. MyAdapter fills each page through instantiateItemInitView(),
 * which loads the icon with Glide and wires a click that logs an event and opens the app's store
 * page. The static isShowing flag blocks a second show() until remove() runs.
 */
package com.garmevik.adsdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.garmevik.adsdk.database.MyDao;
import com.garmevik.adsdk.model.GamePackage;
import com.garmevik.adsdk.utils.AdLog;
import com.garmevik.adsdk.utils.AdSDKTools;
import com.garmevik.adsdk.widget.Rotate3dAnimation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Viewpager悬浮窗口
 */
public class GameViewPagerWindowManager implements ViewPager.OnPageChangeListener{
    /**
     * Context from the first getInstance() call; contexts passed to later calls are ignored
     * because the single instance is reused.
     */
    private Context mContext;

    /**
     * Written on the background thread in show() and read on the UI thread by the pager, adapter
     * and click handlers; an empty database result is replaced by a list built from resource
     * arrays.
     */
    private List<GamePackage> gamePackages;
    /**
     * Set by show() and cleared by remove(); while it is true, further show() calls do nothing.
     */
    public static boolean isShowing;
    public static boolean reSume=false;
    /**
     * One dot per page, created in initViewPager() and recoloured by setImageBackground().
     */
    private ImageView[] tips;
    private ViewPager viewPager;

    private static GameViewPagerWindowManager instance;
    /**
     * Size of the pager frame in pixels, computed by initView(); icon and dot sizes are derived
     * from mWidth, so initView() must run before initViewPager().
     */
    private double mWidth,mHeight;
    /**
     * Screen size in pixels, read in show() and used for the root layout, the window size and the
     * rotation centre.
     */
    int width;
    int height;
    /**
     * Non-null only while the overlay is shown; remove() sets it to null, which also tells the
     * pending background load not to build the pager.
     */
    private RelativeLayout mRootView;
    private WindowManager.LayoutParams mWindowManagerParams;
    private MiExToast miExToast;

    /**
     * Counts show() calls so that index % 3 picks the left, right or top entry animation in turn.
     */
    private int anim_index=0;

    static {
        isShowing = false;
    }

    private GameViewPagerWindowManager(Context context){
        mContext = context;
    }

    /**
     * Creates the single instance lazily without synchronisation.
     */
    public static GameViewPagerWindowManager getInstance(Context context){
        if(instance == null){
            instance = new GameViewPagerWindowManager(context);
        }
        return instance;
    }
    /**
     * 显示
     */
    public void show(){
        // Each show() inflates a fresh view tree, so all view references below belong to the
        // current display.
        if (!isShowing) {
            isShowing = true;
            mRootView = (RelativeLayout) View.inflate(mContext, R.layout.game_window_manager_ll, null);
            // Must follow the inflate, since it looks up views in mRootView and sets mWidth and
            // mHeight.
            initView();
            width = mContext.getResources().getDisplayMetrics().widthPixels;
            height = mContext.getResources().getDisplayMetrics().heightPixels;

            // The inner container is stretched to the full screen so that the centred frame and
            // the close button sit over the whole display.
            RelativeLayout rl = (RelativeLayout) mRootView.findViewById(R.id.rl);
            ViewGroup.LayoutParams rlParams = rl.getLayoutParams();
            rlParams.width=width;
            rlParams.height=height;
            rl.setLayoutParams(rlParams);

            miExToast=new MiExToast(mContext);
            miExToast.setDuration(0);
            miExToast.setParamsWidthAndHeight(width,height);
            miExToast.setParamsXY(0,0);
            miExToast.setView(mRootView);

            // ll_rotate gets a 3D turn on top of the window's slide-in style; both centres are the
            // screen middle, e.g. 540 by 960 on a 1080 by 1920 screen.
            LinearLayout ll_rotate = (LinearLayout) mRootView.findViewById(R.id.ll_rotate);
            Rotate3dAnimation rotate3dAnimation = null;
            float centerX = width/2.0f;
            float centerY = height/2.0f;
            float centerZ = 0;
            //3种进入动画轮流使用
            if (anim_index%3==0) {
                miExToast.setAnimations(R.style.WindowManager_FromLeft);
                // Turns from 270 to 359 degrees about the Y axis, so the content swings in edge-on
                // and ends almost face-on.
                rotate3dAnimation = new Rotate3dAnimation(270, 359, centerX, centerY, centerZ, Rotate3dAnimation.ROTATE_Y_AXIS, true);
            } else if (anim_index%3==1) {
                miExToast.setAnimations(R.style.WindowManager_FromRight);
                // Turns from 89 back to 0 degrees about the Y axis, the mirror of the first case.
                rotate3dAnimation = new Rotate3dAnimation(89, 0, centerX, centerY, centerZ, Rotate3dAnimation.ROTATE_Y_AXIS, true);
            } else if (anim_index%3==2) {
                miExToast.setAnimations(R.style.WindowManager_Top);
                // Uses the same angles as the first case but turns about the X axis, matching the
                // window sliding in from the top.
                rotate3dAnimation = new Rotate3dAnimation(270, 359, centerX, centerY, centerZ, Rotate3dAnimation.ROTATE_X_AXIS, true);
            }
            anim_index++;
            miExToast.show();
            // The turn runs for 500 ms, is delayed 320 ms after the window's own entry animation
            // begins, and speeds up toward its end.
            rotate3dAnimation.setDuration(500);
            rotate3dAnimation.setStartOffset(320);
            rotate3dAnimation.setInterpolator(new AccelerateInterpolator());
            ll_rotate.startAnimation(rotate3dAnimation);

            AdSDKTools.runOnBgThread(new Runnable() {
                @Override
                public void run() {
                    // The database read stays off the UI thread; the pager is built once the
                    // results arrive.
                    gamePackages = MyDao.getInstance(mContext).getAd1();
                    if (gamePackages.size()==0) {
                        // Builds a fallback list from resources; the four arrays are read in
                        // parallel by index, so each must have at least as many entries as
                        // PackageName.
                        String[] PackageName = mContext.getResources().getStringArray(R.array.PackageName);
                        String[] AppName = mContext.getResources().getStringArray(R.array.AppName);
                        String[] IconUrl = mContext.getResources().getStringArray(R.array.IconUrl);
                        int[] IsNewHot= mContext.getResources().getIntArray(R.array.IsNewHot) ;
                        gamePackages=new ArrayList<>();
                        for (int i = 0; i < PackageName.length; i++) {
                            GamePackage gamePackage=new GamePackage();
                            gamePackage.setAppName(AppName[i]);
                            // Builds an android.resource URI from this app's package name followed
                            // by the array entry, which Glide then loads like any other URL.
                            gamePackage.setImageUrl("android.resource://"+mContext.getPackageName()+IconUrl[i]);
                            gamePackage.setPackageName(PackageName[i]);
                            gamePackage.setIsNewHot(IsNewHot[i]);
                            gamePackages.add(gamePackage);
                        }
                    }
                    AdSDKTools.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // remove() may run while the list loads; with mRootView null, no pager
                            // is built for a window that is already hidden.
                            if (null!=mRootView) {
                                initViewPager();
                            }
                        }
                    });
                }
            });

        }
    }
    /**
     * 初始化ViewPager
     */
    private void initViewPager(){
        ViewGroup group = (ViewGroup)mRootView.findViewById(R.id.viewGroup);
        viewPager = (ViewPager) mRootView.findViewById(R.id.viewPager);
        // Page count is the ceiling of size / 9: for 20 apps, (20+8)/9 = 3 pages, and for 0 apps
        // there are no pages and no dots.
        tips = new ImageView[(gamePackages.size()+8)/9];
        for(int i=0; i<(gamePackages.size()+8)/9; i++){
            ImageView imageView = new ImageView(mContext);
            // Dots are squares of mWidth/30 after truncation, e.g. a width of 972 px gives 32 px;
            // every dot after the first gets a left gap of the same size.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams((int) mWidth / 30, (int) mWidth / 30));
            tips[i] = imageView;
            if(i == 0){
                // The first dot starts highlighted because the pager opens on page 0.
                tips[i].setBackgroundResource(R.drawable.round_white_game_viewpager);
            }else{
                tips[i].setBackgroundResource(R.drawable.round_gray_game_viewpager);
                layoutParams.leftMargin = (int) mWidth / 30;
            }
            group.addView(imageView, layoutParams);
        }
        viewPager.setAdapter(new MyAdapter());
        // Registering this class routes page changes to onPageSelected(), which moves the
        // highlighted dot.
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
    }

    /**
     * 实例化页面时执行的代码
     * @param iv
     * @param tv
     */
    private void instantiateItemInitView(final TextView tv, final ImageView iv, final LinearLayout ll, final int pos){
        // Icon side is 65% of a third of the frame width, e.g. 972 / 3 = 324, minus 0.35 * 324 =
        // 113.4, gives 210 px after truncation.
        int lp_w = (int) (mWidth/3 - 0.35*(mWidth/3));
        int lp_h = (int) (mWidth/3 - 0.35*(mWidth/3));
        ViewGroup.LayoutParams params = iv.getLayoutParams();
        params.width = lp_w;
        params.height = lp_h;
        iv.setLayoutParams(params);
        tv.setTextColor(Color.WHITE);
        tv.setText(gamePackages.get(pos).getAppName());
        // The whole cell, not only the icon, takes the click; pos is captured so each cell opens
        // its own app.
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event name comes from the "adsdk" preferences, with a default when none is
                // stored; the package name is sent with the event.
                String ad1_event = AdSDK.getContext().getSharedPreferences("adsdk", Context.MODE_PRIVATE).getString("ad1_event", "AdSDK_ad1");
                AdLog.d(GameViewPagerWindowManager.class,"ad1_event:"+ad1_event);
                HashMap<String, String> map = new HashMap<>();
                map.put("packageName",gamePackages.get(pos).getPackageName());
                AdUMeng.onEvent(ad1_event, map);
                sendIntent(gamePackages.get(pos).getPackageName());
            }
        });
        // Glide loads the icon at the cell size; if loading fails, the error drawable is passed to
        // onLoadFailed.
        Glide.with(mContext.getApplicationContext()).load(gamePackages.get(pos).getImageUrl()).override(lp_w, lp_h)
                .error(R.drawable.error).into(new ViewTarget<ImageView, GlideDrawable>(iv){
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation glideAnimation) {
                ImageView myView = view;
                // The icon goes into the background so that the image slot stays free for a badge
                // drawn over it.
                myView .setBackgroundDrawable(resource);
                // A value of 1 overlays the new badge and a value of 2 the hot badge; any other
                // value leaves the icon without a badge.
                if (gamePackages.get(pos).getIsNewHot()==1) {
                    myView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.isnew));
                } else if (gamePackages.get(pos).getIsNewHot()==2) {
                    myView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hot));
                }
            }
            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                AdLog.e(GameViewPagerWindowManager.class,e.toString());
                ImageView myView = view;
                // A failed load shows the error drawable in the background, the same slot a loaded
                // icon uses.
                myView.setBackgroundDrawable(errorDrawable);
            }
        });
    }

    /**
     * 打开Google Play页面
     * @param packageName
     */
    private void sendIntent(String packageName){
        // Opens the Google Play details page for the package, with a fixed referrer query
        // appended.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="+packageName
                +"&referrer=utm_source%3Dexample_partner%26utm_campaign%3Dc2");
        intent.setData(uri);
        // Needed because mContext may not be an Activity, and starting an activity from outside
        // one requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }



    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
    @Override
    public void onPageSelected(int position) {
        // Pager position equals dot index, since there is one dot per page.
        setImageBackground(position);
    }
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 设置底部小点选中状态
     * @param selectItems
     */
    private void setImageBackground(int selectItems){
        // Walks all dots, whitening only the selected one and greying the rest, so exactly one
        // stays highlighted.
        for(int i=0; i<(gamePackages.size()+8)/9; i++){
            if(i == selectItems){
                tips[i].setBackgroundResource(R.drawable.round_white_game_viewpager);
            }else{
                tips[i].setBackgroundResource(R.drawable.round_gray_game_viewpager);
            }
        }
    }



    private void initView() {
        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        int height = mContext.getResources().getDisplayMetrics().heightPixels;
        // In portrait, the frame is 90% of the screen width and its height 90% of that, capped at
        // 90% of the screen height with the width recomputed to keep the ratio; e.g. 1080 by 1920
        // gives 972 by 874.8.
        if (width<height) {
            mWidth = width*0.90f;
            mHeight = mWidth*0.90f;
            if (mHeight>=height*0.9f) {
                mHeight = height*0.9f;
                mWidth = mHeight/0.90f;
            }
        } else {
            // In landscape or on a square screen, the height is 90% of the screen height and the
            // width is height / 0.9, e.g. 1920 by 1080 gives 1080 by 972.
            mHeight = height*0.9f;
            mWidth = mHeight/0.90f;
        }

        LinearLayout viewPagerFrameLayout = (LinearLayout) mRootView.findViewById(R.id.viewPagerFrameLayout);
        // The layout params are changed in place before the view is attached, so no
        // setLayoutParams call is needed.
        viewPagerFrameLayout.getLayoutParams().width= (int) mWidth;
        viewPagerFrameLayout.getLayoutParams().height= (int) mHeight;

        ImageView delete_iv = (ImageView) mRootView.findViewById(R.id.delete_iv);
        delete_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove();
            }
        });
    }

    public void remove() {
        // Cleared first so that show() can run again even when nothing was shown.
        GameViewPagerWindowManager.isShowing = false;
        if (mRootView!=null) {
            miExToast.hide();
            // Dropping the root also stops a pending background load from building the pager.
            mRootView=null;
        }
    }


    /**
     * Pages the app list nine at a time; page p holds entries 9p to 9p+8.
     */
    public class MyAdapter extends PagerAdapter
    {
        @Override
        public int getCount()
        {
            return (gamePackages.size()+8)/9;
        }
        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // Each page's object is its own root view, as returned by instantiateItem().
            return view == object;
        }

        //销毁
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        //实例化
        @Override
        public Object instantiateItem(View container, final int position) {
            // Cells are filled in order, returning right after the last app; e.g. with 20 apps,
            // page 2 fills items 18 and 19 and returns, leaving cells 3 to 9 unfilled.
            LinearLayout ll = (LinearLayout) View.inflate(mContext, R.layout.viewpager_pager_icon, null);
            ((ViewPager) container).addView(ll, 0);
            ImageView iv1 = (ImageView) ll.findViewById(R.id.iv1);
            TextView tv1 = (TextView) ll.findViewById(R.id.tv1);
            LinearLayout ll1 = (LinearLayout) ll.findViewById(R.id.ll1);
            instantiateItemInitView(tv1,iv1,ll1,position*9+0);

            if (position*9+0+1==gamePackages.size()){
                return ll;
            }
            ImageView iv2 = (ImageView) ll.findViewById(R.id.iv2);
            TextView tv2 = (TextView) ll.findViewById(R.id.tv2);
            LinearLayout ll2 = (LinearLayout) ll.findViewById(R.id.ll2);
            instantiateItemInitView(tv2,iv2,ll2,position*9+1);

            if (position*9+1+1==gamePackages.size()){
                return ll;
            }
            ImageView iv3 = (ImageView) ll.findViewById(R.id.iv3);
            TextView tv3 = (TextView) ll.findViewById(R.id.tv3);
            LinearLayout ll3 = (LinearLayout) ll.findViewById(R.id.ll3);
            instantiateItemInitView(tv3,iv3,ll3,position*9+2);

            if (position*9+2+1==gamePackages.size()){
                return ll;
            }
            ImageView iv4 = (ImageView) ll.findViewById(R.id.iv4);
            TextView tv4 = (TextView) ll.findViewById(R.id.tv4);
            LinearLayout ll4 = (LinearLayout) ll.findViewById(R.id.ll4);
            instantiateItemInitView(tv4,iv4,ll4,position*9+3);

            if (position*9+3+1==gamePackages.size()){
                return ll;
            }
            ImageView iv5 = (ImageView) ll.findViewById(R.id.iv5);
            TextView tv5 = (TextView) ll.findViewById(R.id.tv5);
            LinearLayout ll5 = (LinearLayout) ll.findViewById(R.id.ll5);
            instantiateItemInitView(tv5,iv5,ll5,position*9+4);

            if (position*9+4+1==gamePackages.size()){
                return ll;
            }
            ImageView iv6 = (ImageView) ll.findViewById(R.id.iv6);
            TextView tv6 = (TextView) ll.findViewById(R.id.tv6);
            LinearLayout ll6 = (LinearLayout) ll.findViewById(R.id.ll6);
            instantiateItemInitView(tv6,iv6,ll6,position*9+5);

            if (position*9+5+1==gamePackages.size()){
                return ll;
            }
            ImageView iv7 = (ImageView) ll.findViewById(R.id.iv7);
            TextView tv7 = (TextView) ll.findViewById(R.id.tv7);
            LinearLayout ll7 = (LinearLayout) ll.findViewById(R.id.ll7);
            instantiateItemInitView(tv7,iv7,ll7,position*9+6);

            if (position*9+6+1==gamePackages.size()){
                return ll;
            }
            ImageView iv8 = (ImageView) ll.findViewById(R.id.iv8);
            TextView tv8 = (TextView) ll.findViewById(R.id.tv8);
            LinearLayout ll8 = (LinearLayout) ll.findViewById(R.id.ll8);
            instantiateItemInitView(tv8,iv8,ll8,position*9+7);

            if (position*9+7+1==gamePackages.size()){
                return ll;
            }
            ImageView iv9 = (ImageView) ll.findViewById(R.id.iv9);
            TextView tv9 = (TextView) ll.findViewById(R.id.tv9);
            LinearLayout ll9 = (LinearLayout) ll.findViewById(R.id.ll9);
            instantiateItemInitView(tv9,iv9,ll9,position*9+8);
            return ll;
        }
    }
}
