/*
 * Tests whether the backend is reachable by opening and closing a plain TCP connection to the host
 * and port of BACKEND_SERVER_URL; no request is sent.
 */
package com.talravo.kestrel.networking;

import com.talravo.kestrel.constants.AppConstants;
import com.talravo.kestrel.constants.AppProperties;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConnectionManagement {

    private static final Logger LOGGER = LogManager.getLogger(ConnectionManagement.class);
    private static final int CONNECT_TIMEOUT_MILLIS = 3000;

    private ConnectionManagement() {
    }

    /**
     * True when a connection to the configured backend can be opened.
     */
    public static boolean checkInternetConnectivity() {
        try (Socket socket = new Socket()) {
            URL url = new URL(AppProperties.getProperty(AppConstants.BACKEND_SERVER_URL));
            // getPort is -1 when the URL names no port, so an https URL without one uses 443.
            int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
            socket.connect(new InetSocketAddress(url.getHost(), port), CONNECT_TIMEOUT_MILLIS);
            return true;
        } catch (IOException e) {
            LOGGER.error("No connection to the server: {}", e.getMessage());
            return false;
        }
    }
}
