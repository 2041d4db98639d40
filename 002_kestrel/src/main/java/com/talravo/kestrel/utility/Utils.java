package com.talravo.kestrel.utility;

import com.talravo.kestrel.constants.AppProperties;

public class Utils {

    private Utils() {
    }

    /**
     * The tool's version, written into application.properties by the build.
     */
    public static String getAppVersion() {
        return AppProperties.getProperty("APP_VERSION");
    }
}
