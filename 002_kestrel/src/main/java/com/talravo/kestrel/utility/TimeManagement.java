package com.talravo.kestrel.utility;

import com.talravo.kestrel.constants.AppConstants;
import com.talravo.kestrel.constants.AppProperties;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeManagement {

    private TimeManagement() {
    }

    /**
     * The server time as this device keeps it: to the whole second, like the clock it is
     * advanced with.
     */
    public static long getLocalTime(long serverTime) {
        return serverTime - Math.floorMod(serverTime, 1000L);
    }

    /**
     * The length of one logging interval, LOG_ACTIVITY_TIME_DIFFERENCE_IN_MINUTES, in
     * milliseconds.
     */
    public static long getLoggingIntervalInMillis() {
        double minutes = Double.parseDouble(AppProperties.getProperty(AppConstants.LOG_ACTIVITY_TIME_DIFFERENCE_IN_MINUTES));
        return Math.round(minutes * 60 * 1000);
    }

    /**
     * The start of the logging interval that holds the given time, the intervals laid on the
     * device's clock (10-minute intervals start at :00, :10, ...).
     */
    public static long getIntervalStart(long time) {
        long offset = TimeZone.getDefault().getOffset(time);
        return time - Math.floorMod(time + offset, getLoggingIntervalInMillis());
    }

    public static String calculateDurationFrom(long time) {
        return format(getIntervalStart(time));
    }

    public static String format(long time) {
        return new SimpleDateFormat(AppConstants.DATE_FORMAT_YYYY_MM_DD_T_HH_MM_SS).format(new Date(time));
    }
}
