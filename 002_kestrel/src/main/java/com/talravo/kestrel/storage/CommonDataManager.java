/*
 * Singleton exposing host details: the OS name from the JVM "os.name" system property, the local
 * host name, and a device id kept in a static field. All four accessors are static, so they work
 * without calling getInstance.
 */
package com.talravo.kestrel.storage;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Singleton class for storing frequently used data fields for reference
 */

public class CommonDataManager {

    private static final Logger LOGGER = LogManager.getLogger(CommonDataManager.class);
    private static CommonDataManager instance;
    public static String deviceId;

    public static synchronized CommonDataManager getInstance() {
        if (instance == null) {
            instance = new CommonDataManager();
        }
        return instance;
    }

    private CommonDataManager() {

    }

    public static String getOsName() {
        return System.getProperty("os.name");

    }

    /**
     * Resolves the local host on every call and throws UnknownHostException when the name cannot
     * be resolved.
     */
    public static String getDeviceName() throws UnknownHostException {

        return InetAddress.getLocalHost().getHostName();
    }

    public static String getDeviceID() {
        return deviceId;
    }

    public static void setDeviceId(String id) {
        deviceId = id;
    }

}
