/*
 * Checks DualCardUtil's device and subscriber ids: without READ_PHONE_STATE both are fifteen
 * zeros; with it the single-SIM ids are returned until per-slot ids exist, and then slot 0's id is
 * preferred.
 */
package com.garmevik.adsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.garmevik.adsdk.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Device ids, per SIM slot where the TelephonyManager gives them. */
@RunWith(RobolectricTestRunner.class)
public class DualCardUtilTest {
    private final Context context = TestSupport.context();
    private final TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

    @Test
    public void withoutReadPhoneStateBothIdsAreZeros() {
        shadowOf(telephony).setDeviceId("490154203237518");
        // A device id is set but cannot be read without the permission, so both calls fall back to
        // fifteen zeros.
        assertEquals("000000000000000", DualCardUtil.getIMEI(context));
        assertEquals("000000000000000", DualCardUtil.getIMSI(context));
    }

    @Test
    public void withReadPhoneStateTheSlotIdComesFirstThenTheSingleSimId() {
        shadowOf(TestSupport.context()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(telephony).setDeviceId("490154203237518");
        shadowOf(telephony).setSubscriberId("310260000000000");
        assertEquals("490154203237518", DualCardUtil.getIMEI(context));
        assertEquals("310260000000000", DualCardUtil.getIMSI(context));

        // Once slots 0 and 1 carry ids, getIMEI returns the slot-0 id instead of the single-SIM
        // one set above.
        shadowOf(telephony).setDeviceId(0, "356938035643809");
        shadowOf(telephony).setDeviceId(1, "356938035643817");
        assertEquals("356938035643809", DualCardUtil.getIMEI(context));
    }
}
