/*
 * Builds ViewPagerActivity through create, start and resume, and checks that its layout was set
 * with a LinearLayout as root.
 */
package com.garmevik.adsdk.activity;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewPagerActivityTest {

    @Test
    public void opensWithItsLayout() {
        ViewPagerActivity activity = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // android.R.id.content is the frame that setContentView fills, so its first child is the
        // layout's root.
        assertTrue(content.getChildAt(0) instanceof LinearLayout);
    }
}
