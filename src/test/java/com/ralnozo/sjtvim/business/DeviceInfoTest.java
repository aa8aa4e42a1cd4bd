package com.ralnozo.sjtvim.business;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    /** The distance the bus reminders and the nearest-station search compare: metres on the earth's sphere, to 0.1 mm. */
    @Test
    public void distanceMetersAlongAMeridianAndAParallel() {
        assertEquals(0, DeviceInfo.distanceMeters(41.774271, 123.440692, 41.774271, 123.440692), 0);
        assertEquals(111319.4908, DeviceInfo.distanceMeters(41, 123, 42, 123), 0);
        assertEquals(55659.2156, DeviceInfo.distanceMeters(60, 123, 60, 124), 0);
    }

    /** The phone number sent with visit reports: the SIM's number without "+86", "0" when the SIM has none. */
    @Test
    public void phoneNumberWithoutTheCountryCode() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, "android.permission.READ_PHONE_NUMBERS");
        assertEquals("0", DeviceInfo.getPhoneNumber(app));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+8613800138000");
        assertEquals("13800138000", DeviceInfo.getPhoneNumber(app));
    }
}
