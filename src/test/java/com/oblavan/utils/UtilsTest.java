/*
 * Plain JUnit checks of Utils.bytesToString and Utils.secondsToTimeString at the values where a
 * unit or field changes.
 */
package com.oblavan.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Locale;

public class UtilsTest {

    @Test
    public void bytesToStringSwitchesUnitAtTheBase() {
        Locale locale = Locale.getDefault();
        // The US locale fixes the decimal point; finally restores the old default.
        Locale.setDefault(Locale.US);
        try {
            assertEquals("0 B", Utils.bytesToString(0, false));
            assertEquals("1023 B", Utils.bytesToString(1023, false));
            // With false the base is 1024: 1023 stays in bytes and 1572864, 1.5 × 1024², is 1.5
            // MB.
            assertEquals("1.0 KB", Utils.bytesToString(1024, false));
            assertEquals("1.5 MB", Utils.bytesToString(1572864, false));
            assertEquals("2.0 GB", Utils.bytesToString(2L << 30, false));
            // With true the base is 1000 and the unit kB: 999 stays in bytes, 1500 gives 1.5 kB.
            assertEquals("999 B", Utils.bytesToString(999, true));
            assertEquals("1.5 kB", Utils.bytesToString(1500, true));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void secondsToTimeStringShowsHoursFromOneHour() {
        assertEquals("0:00", Utils.secondsToTimeString(0));
        assertEquals("0:59", Utils.secondsToTimeString(59));
        assertEquals("3:25", Utils.secondsToTimeString(205));
        assertEquals("59:59", Utils.secondsToTimeString(3599));
        // 36123 is 36000 + 120 + 3 seconds, hence 10:02:03.
        assertEquals("1:00:00", Utils.secondsToTimeString(3600));
        assertEquals("10:02:03", Utils.secondsToTimeString(36123));
    }
}
