/*
 * Runs a timed rotation of two floating views, GameViewManager and BounceViewManager, at a
 * caller-given position, and hides or restores several other overlay windows across activity
 * lifecycle events. init stores the activity and loads the on/off switch, version and timings from
 * UMeng online config and shared preferences. showAD records the position and, on the UI thread,
 * posts the shared Runnable through a Handler. Each run of that Runnable either shows one view or
 * removes the one shown, then reposts itself with a delay picked from the four timings. All state
 * is static, so init must come first, and the host activity is expected to forward onPause,
 * onResume, onWindowFocusChanged and onKeyDown.
 */
package com.garmevik.adsdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.garmevik.adsdk.network.NetWorkApi;
import com.garmevik.adsdk.utils.AdLog;
import com.garmevik.adsdk.utils.AdSDKTools;

public class AdSDK {
	private static Context mContext = null;
	private static Activity mActivity = null;
	/**
	 * When this is "0", each run of the Runnable removes both views and does not reschedule, so
	 * the rotation stops.
	 */
	private static volatile String mSwitch = "0";
	public static volatile String version = "1.0.0";
	public static volatile String res_url = "";
	private volatile static boolean mHasFocus = true;
	/**
	 * Set to 1 by showAD once a position is known and back to 0 by removeAD; while it is 0,
	 * handleAd posts nothing.
	 */
	private static int showAd = 0;
	/**
	 * A value of 0 means the next run shows a view, and 1 means the next run removes the shown
	 * one. handle_flag_view picks the view to show next: 1 for the game view, 2 for the bounce
	 * view, and 0 before the first showAD.
	 */
	private static int handle_flag = 0;
	private static int handle_flag_view = 0;
	/**
	 * Keeps the Runnable from being posted a second time when showAD and a regained focus both try
	 * to start the loop.
	 */
	private static boolean handle_post = false;

	private static volatile String mUMengOnlineConfig = "";
	/**
	 * Fallback wait for when no timing condition below matches.
	 */
	private static long delay = 25000L;
	/**
	 * Timings are in milliseconds because they go to postDelayed. A show time is how long a view
	 * stays up, and a hide time is the gap after it. A value of -1 skips that override, and a show
	 * time of 0 disables that view.
	 */
	private static volatile long animImage2_showTime = 25000L;
	private static volatile long animImage2_hideTime = 20000L;
	private static volatile long animImage1_showTime = 230000L;
	private static volatile long animImage1_hideTime = 20000L;
	private static Handler mHandler;

	private static Runnable run = new Runnable() {
		@Override
		public void run() {
			// Later checks override earlier ones. For example, with handle_flag 0 and
			// handle_flag_view 1 the delay becomes animImage1_showTime (230000), so the game view
			// shown in this run is removed 230 s later. On that run, handle_flag 1 with the game
			// view showing picks animImage1_hideTime (20000) before the next show.
			long run_delay = delay;
			AdLog.e(AdSDK.class, "animImage1_showTime:" + animImage1_showTime + "  " + animImage1_hideTime
					+ "  " + animImage2_showTime + "   " + animImage2_hideTime);
			if (animImage1_showTime != -1 && handle_flag == 0 && handle_flag_view == 1) {
				run_delay = animImage1_showTime;
			}
			if (animImage2_showTime != -1 && handle_flag == 0 && handle_flag_view == 2) {
				run_delay = animImage2_showTime;
			}
			if (animImage1_hideTime != -1 && handle_flag == 1 && GameViewManager.isShowing) {
				run_delay = animImage1_hideTime;
			}
			if (animImage2_hideTime != -1 && handle_flag == 1 && BounceViewManager.isShowing) {
				run_delay = animImage2_hideTime;
			}
			if (mSwitch.equals("0")) {
				GameViewManager.getInstance(mContext).remove();
				BounceViewManager.getInstance(mContext).remove();
			} else {
				// If both show times are 0, both views are removed and nothing is reposted.
				if (animImage1_showTime == 0 && animImage2_showTime == 0) {
					GameViewManager.getInstance(mContext).remove();
					BounceViewManager.getInstance(mContext).remove();
				} else {
					// A view is shown only when neither full-screen window is up, the activity has
					// focus and the loop is in its show phase; otherwise the hide branch runs.
					if (!GameViewPagerWindowManager.isShowing && !AdWindowManager.isShowing && mHasFocus
							&& handle_flag == 0) {
						handle_flag = 1;
						if (handle_flag_view == 1) {
							if (!BounceViewManager.isShowing && animImage1_showTime != 0) {
								GameViewManager.getInstance(mContext).show(getLeftDpi(sleft, swidth), getTopDpi(stop, swidth),
										swidth);
							} else {
								// If the other view is still up or this view's show time is 0, the
								// show phase is kept and the delay is zeroed, so the next run
								// comes at once. handle_flag_view still flips, so that run tries
								// the other view.
								handle_flag = 0;
								run_delay = 0;
							}
							handle_flag_view = 2;
						} else if (handle_flag_view == 2) {
							if (!GameViewManager.isShowing && animImage2_showTime != 0) {
								BounceViewManager.getInstance(mContext).show(getLeftDpi(sleft, swidth), getTopDpi(stop, swidth),
										swidth);
							} else {
								handle_flag = 0;
								run_delay = 0;
							}
							handle_flag_view = 1;
						}
						// If a view is still up after the show step, such as the other view in the
						// skipped case, the next run goes to the hide branch.
						if (GameViewManager.isShowing || BounceViewManager.isShowing) {
							handle_flag = 1;
						}
					} else {
						// At most one view is removed per run, and the game view is checked first.
						if (GameViewManager.isShowing && handle_flag == 1) {
							GameViewManager.getInstance(mContext).remove();
							handle_flag = 0;
						} else if (BounceViewManager.isShowing && handle_flag == 1) {
							BounceViewManager.getInstance(mContext).remove();
							handle_flag = 0;
						}
						if (!GameViewManager.isShowing && !BounceViewManager.isShowing) {
							handle_flag = 0;
						}
					}

					// Reposts the Runnable, and handleAd ignores this while showAd is 0.
					handleAd(run_delay);

				}
			}

		}
	};

	private AdSDK() {
		ApplicationInfo appInfo = null;
		try {
			appInfo = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String msg = appInfo.metaData.getString("myMsg");
		System.out.println("myMsg:" + msg);
	}

	public static Context getContext() {
		return AdSDK.mContext;
	}

	public static Activity getActivity() {
		return AdSDK.mActivity;
	}

	/**
	 * Must be given a live activity before any other call, because every manager lookup uses the
	 * stored context.
	 */
	public static void init(Activity activity) {
		mActivity = activity;
		mContext = mActivity.getApplicationContext();

		AdUMeng.init(mActivity);
		setAnimImage_showTime();

	}

	/**
	 * Splits the online config on commas and, for each of the first three entries, takes the part
	 * after "=" and drops its last character. For example, an entry "k=1x" gives mSwitch "1". An
	 * empty config keeps the current values, and a malformed one is caught and logged, so any
	 * fields already parsed keep their new values.
	 */
	public static void setAnimImage_showTime() {
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("adsdk", Context.MODE_PRIVATE);

		mUMengOnlineConfig = AdUMeng.getUMengOnlineConfig("ad_icon_opts");
		try {
			if (!mUMengOnlineConfig.equals("")) {
				String[] strs = mUMengOnlineConfig.split(",");
				String temp = strs[0].split("=")[1];
				mSwitch = temp.substring(0, temp.length() - 1);

				temp = strs[1].split("=")[1];
				version = temp.substring(0, temp.length() - 1);

				temp = strs[2].split("=")[1];
				res_url = temp.substring(0, temp.length() - 1);

				SharedPreferences.Editor edit = sharedPreferences.edit();
				edit.putString("mSwitch", mSwitch);
				edit.putString("res_url", res_url);
				edit.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
			AdLog.e(AdSDK.class, "setAnimImage_showTime(): " + e.toString());
		}

		AdLog.e(AdSDK.class, "setAnimImage_showTime() mUMengOnlineConfig:" + mUMengOnlineConfig + " ::mSwitch:"
				+ mSwitch + " version:" + version + " res_url:" + res_url);

		// A stored version that differs from the one just read triggers a network fetch through
		// NetWorkApi.
		String local_version = sharedPreferences.getString("version", "1.0.0");

		if (!local_version.equals(version)) {
			NetWorkApi.get().getNetWorkDate();
		}


		// Timings always come from preferences, with defaults when a key is absent, whatever the
		// online config held.
		animImage2_showTime = sharedPreferences.getLong("animImage2_showTime", 25000L);
		animImage2_hideTime = sharedPreferences.getLong("animImage2_hideTime", 25000L);

		animImage1_showTime = sharedPreferences.getLong("animImage1_showTime", 230000L);
		animImage1_hideTime = sharedPreferences.getLong("animImage1_hideTime", 20000L);

	}

	/**
	 * Shows again each window that onPause flagged with reSume, then clears the flag so a later
	 * resume does not repeat it.
	 */
	public static void onResume() {
		AdLog.e(AdSDK.class, "onResume()");
		if (BounceViewManager.reSume) {
			BounceViewManager.getInstance(mContext).show();
			BounceViewManager.reSume = false;
		}
		if (GameViewManager.reSume) {
			GameViewManager.getInstance(mContext).show();
			GameViewManager.reSume = false;
		}
		if (WebWindowManager.reSume) {
			WebWindowManager.getInstance(mContext).show();
			WebWindowManager.reSume = false;
		}
		if (AdWindowManager.reSume) {
			AdWindowManager.getInstance(mContext).show();
			AdWindowManager.reSume = false;
		}

		if (GameViewPagerWindowManager.reSume) {
			GameViewPagerWindowManager.getInstance(mContext).show();
			GameViewPagerWindowManager.reSume = false;
		}

	}

	/**
	 * The first block resets the rotation so that the view removed here is the next one shown. The
	 * later blocks remove the other windows and flag them for onResume.
	 */
	public static void onPause() {
		AdLog.e(AdSDK.class, "onPause()");
		if (GameViewManager.isShowing) {
			GameViewManager.getInstance(mContext).remove();
			handle_flag = 0;
			handle_flag_view = 1;
		} else if (BounceViewManager.isShowing) {
			BounceViewManager.getInstance(mContext).remove();
			handle_flag = 0;
			handle_flag_view = 2;
		}

		if (GameViewPagerWindowManager.isShowing) {
			GameViewPagerWindowManager.getInstance(mContext).remove();
			GameViewPagerWindowManager.reSume = true;
		}

		if (WebWindowManager.isShowing) {
			WebWindowManager.getInstance(mContext).remove();
			WebWindowManager.reSume = true;
		}
		if (AdWindowManager.isShowing) {
			AdWindowManager.getInstance(mContext).remove();
			AdWindowManager.reSume = true;
		}
		if (BounceViewManager.isShowing) {
			BounceViewManager.getInstance(mContext).remove();
			BounceViewManager.reSume = true;
		}
		if (GameViewManager.isShowing) {
			GameViewManager.getInstance(mContext).remove();
			GameViewManager.reSume = true;
		}

	}

	/**
	 * Gaining focus restarts the loop at once if showAD is active and no post is pending. Losing
	 * focus cancels the pending run and removes the rotating view, with the same next-view rule as
	 * onPause.
	 */
	public static void onWindowFocusChanged(boolean hasFocus) {
		mHasFocus = hasFocus;
		if (hasFocus) {
			AdLog.e(AdSDK.class, "onWindowFocusChanged hasFocus");
			if (!handle_post && showAd == 1) {
				handleAd(0);
				handle_post = true;
			}
		} else {
			AdLog.e(AdSDK.class, "onWindowFocusChanged  !hasFocus");

			if (mHandler != null) {
				handle_post = false;
				mHandler.removeMessages(0);
				mHandler.removeCallbacks(run);
			}

			if (GameViewManager.isShowing) {
				GameViewManager.getInstance(mContext).remove();
				handle_flag = 0;
				handle_flag_view = 1;
			} else if (BounceViewManager.isShowing) {
				BounceViewManager.getInstance(mContext).remove();
				handle_flag = 0;
				handle_flag_view = 2;
			}
		}
	}

	/**
	 * Closes at most one full-screen window, in this priority order, and returns true so the
	 * caller can consume the back key.
	 */
	public static boolean onKeyDown() {
		boolean result = false;
		AdLog.e(AdSDK.class, "onKeyDown()");
		if (AdWindowManager.isShowing) {
			result = true;
			AdWindowManager.getInstance(mContext).remove();
		} else if (GameViewPagerWindowManager.isShowing) {
			GameViewPagerWindowManager.getInstance(mContext).remove();
			result = true;
		} else if (WebWindowManager.isShowing) {
			result = true;
			WebWindowManager.getInstance(mContext).remove();
		}

		return result;
	}

	private static void showAd2() {
		AdWindowManager.getInstance(mContext).show();
	}

	private static void removeAd2() {
		AdWindowManager.getInstance(mContext).remove();
	}

	public static void showBounceView(final int mLeft, final int mTop, final int mWidth) {
		BounceViewManager.getInstance(mContext).show(getLeftDpi(mLeft, mWidth), getTopDpi(mTop, mWidth), mWidth);
	}

	public static void removeBounceView() {
		BounceViewManager.getInstance(mContext).remove();
	}

	private static void showGameView(final int mLeft, final int mTop, final int mWidth) {
		GameViewManager.getInstance(mContext).show(getLeftDpi(mLeft, mWidth), getTopDpi(mTop, mWidth), mWidth);
	}

	private static void removeGameView() {
		GameViewManager.getInstance(mContext).remove();
	}

	/**
	 * -1 marks that showAD(int, int, int) has not yet supplied a position.
	 */
	private static int sleft = -1, stop = -1, swidth = -1;

	/**
	 * With no position set, it only logs. The first time, when handle_flag_view is 0, the bounce
	 * view comes first after 3800 ms; on later calls the loop resumes at once.
	 */
	public static void showAD() {
		AdLog.e(AdSDK.class, "showAD()");
		if (sleft != -1 && stop != -1 && swidth != -1) {
			showAd = 1;
			AdLog.e(AdSDK.class, "showAD()   showAd = 1;");
			AdSDKTools.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					if (handle_flag_view == 0) {
						handle_flag = 0;
						handle_flag_view = 2;
						AdLog.e(AdSDK.class, "showAD()   if (handle_flag_view == 0)");
						if (!handle_post) {
							handleAd(3800);
							handle_post = true;
						}
						AdLog.e(AdSDK.class, "showAD()   if (!handle_post)");

					} else {
						AdLog.e(AdSDK.class, "showAD()   if (handle_flag_view == 0   else)");
						if (!handle_post) {
							handleAd(0);
							handle_post = true;
						}
						AdLog.e(AdSDK.class, "showAD()   if (!handle_post)");
					}
				}
			});
		} else {
			AdLog.e(AdSDK.class, "showAD() : mleft \u9286\ufffd mTop \u9286\ufffd mWidth  is  Null");
		}
	}

	/**
	 * The Handler is created on first use and binds to the calling thread's looper, which is the
	 * UI thread for the shown callers. It does not clear earlier posts, so callers check
	 * handle_post.
	 */
	private static void handleAd(long delay) {
		AdLog.e(AdSDK.class, "handleAd(long " + delay + " )");
		if (showAd == 1) {
			if (mHandler == null) {
				mHandler = new Handler();
			}
			mHandler.postDelayed(run, delay);
		}
	}

	/**
	 * mTop is measured from the screen bottom and mWidth is also used to centre the view, as
	 * getLeftDpi and getTopDpi show.
	 */
	public static void showAD(int mLeft, int mTop, int mWidth) {
		AdLog.e(AdSDK.class, " showAD(int mLeft, int mTop, int mWidth)");
		sleft = mLeft;
		stop = mTop;
		swidth = mWidth;

		showAD();
	}

	public static void removeAD() {
		AdLog.e(AdSDK.class, " removeAD()");
		// showAd is cleared before the UI-thread task, so a run that fires before the removal
		// below cannot repost itself.
		showAd = 0;
		AdSDKTools.runOnUIThread(new Runnable() {

			@Override
			public void run() {
				if (mHandler != null) {
					handle_post = false;
					mHandler.removeMessages(0);
					mHandler.removeCallbacks(run);
				}

				if (GameViewManager.isShowing) {
					GameViewManager.getInstance(mContext).remove();
					handle_flag = 0;
					handle_flag_view = 1;
				} else if (BounceViewManager.isShowing) {
					BounceViewManager.getInstance(mContext).remove();
					handle_flag = 0;
					handle_flag_view = 2;
				}

			}
		});
	}

	private static int getLeftDpi(final int mLeft, final int mWidth) {
		// This centres the view on mLeft using half of the width it is shown with. For example,
		// mLeft 300 with mWidth 100 gives 250.
		return mLeft - (mWidth / 2);
	}

	private static int getTopDpi(final int mTop, final int mWidth) {
		int sheightPixels = getActivity().getResources().getDisplayMetrics().heightPixels;

		// The y axis is flipped from a bottom-based top to a screen top, then centred. For
		// example, height 1920, mTop 200 and mWidth 100 give 1670.
		return sheightPixels - mTop - (mWidth / 2);
	}

}
