package com.oblavan.utils.view;

import java.util.Calendar;

public class TimeUtil {

    /**
     * @return current time in millis
     */
    public static long getCurrentTime() {
        // Wall-clock time, which can jump if the device clock is changed.
        return Calendar.getInstance().getTimeInMillis();
    }

}
