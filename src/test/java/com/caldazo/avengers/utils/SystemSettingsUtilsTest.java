/*
 * Checks the percent-to-range conversions. Brightness 50 % is stored as 50 × 255 / 100 = 127.5,
 * floored to 127, and 127 × 100 / 255 = 49.8 reads back as 49. Ring volume at 100 % and 0 % lands
 * on the stream's top and bottom levels and reads back unchanged.
 */
package com.caldazo.avengers.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The battery saver's brightness and ring-volume switchers (J15) scale percents to the device's ranges. */
@RunWith(RobolectricTestRunner.class)
public class SystemSettingsUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void brightnessPercentIsStoredOnTheByteScaleAndReadBackFloored() throws Exception {
        SystemSettingsUtils.setBrightnessPercent(context, 50);
        assertEquals(127, Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(49, SystemSettingsUtils.getBrightnessPercent(context));
    }

    @Test
    public void ringVolumePercentMapsOntoTheStreamLevels() {
        SystemSettingsUtils.setRingVolumePercent(context, 100);
        assertEquals(100, SystemSettingsUtils.getRingVolumePercent(context));
        SystemSettingsUtils.setRingVolumePercent(context, 0);
        assertEquals(0, SystemSettingsUtils.getRingVolumePercent(context));
    }
}
