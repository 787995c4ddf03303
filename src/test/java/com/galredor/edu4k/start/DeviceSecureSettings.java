/*
 * A Robolectric shadow of Settings.Secure. It keeps the values Robolectric stores but answers
 * android_id with ANDROID_ID when none is stored, so code that reads the device id gets a string
 * instead of null.
 */
package com.galredor.edu4k.start;

import android.content.ContentResolver;
import android.provider.Settings;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;

/**
 * Host side (robolectric.properties lists it for every test and the start command): the device's secure
 * settings as Robolectric keeps them, plus the android_id every device has and Robolectric's lacks.
 */
@Implements(Settings.Secure.class)
public class DeviceSecureSettings extends ShadowSettings.ShadowSecure {
    /** This device's android_id (a 64-bit hex number, as on a device). */
    public static final String ANDROID_ID = "5f2b1c0a9d8e7f60";

    @Implementation
    protected static String getString(ContentResolver resolver, String name) {
        // A value a test has put into the settings wins. Only a missing android_id falls back, and
        // every other name passes through, null included.
        String value = ShadowSettings.ShadowSecure.getString(resolver, name);
        return value == null && Settings.Secure.ANDROID_ID.equals(name) ? ANDROID_ID : value;
    }
}
