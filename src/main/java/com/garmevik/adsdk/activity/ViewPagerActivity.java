/*
 * Shows a screen whose whole content comes from the viewpager_activity layout; it adds no other
 * behavior.
 */
package com.garmevik.adsdk.activity;

import android.app.Activity;
import android.os.Bundle;

import com.garmevik.adsdk.R;

public class ViewPagerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager_activity);
	}
}
