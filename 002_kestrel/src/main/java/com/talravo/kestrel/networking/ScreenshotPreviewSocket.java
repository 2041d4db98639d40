/*
 * Keeps one WebSocket subscription open over the graphql-ws subprotocol, telling the app whether
 * the signed-in employee's screenshot preview and thumbnail are shown. getInstance hands out the
 * shared listener, and run connects and registers it for callbacks. onOpen subscribes with the
 * current employee's id, and onMessage writes matching status updates into the Employee held by
 * EmployeeDataManager. onFailure closes the socket and calls run again after a pause, while close
 * lets callers shut it down.
 */
package com.talravo.kestrel.networking;

import com.talravo.kestrel.constants.AppProperties;
import com.talravo.kestrel.models.Employee;
import com.talravo.kestrel.storage.EmployeeDataManager;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class ScreenshotPreviewSocket extends WebSocketListener {

    private static final Logger LOGGER = LogManager.getLogger(ScreenshotPreviewSocket.class);
    /**
     * Created lazily by getInstance and then reused by every caller.
     */
    private static ScreenshotPreviewSocket screenshotSocket = null;
    /**
     * Written by run and read by close and the callbacks on other threads; volatile makes the
     * newest socket visible to them.
     */
    volatile WebSocket webSocket;

    private ScreenshotPreviewSocket() {

    }

    public static ScreenshotPreviewSocket getInstance() {
        if (screenshotSocket == null) {
            screenshotSocket = new ScreenshotPreviewSocket();
        }
        return screenshotSocket;
    }

    /**
     * Each call builds a fresh client and replaces webSocket; the connection opens asynchronously
     * and its results arrive through the callbacks below.
     */
    public void run() {
        OkHttpClient client = new OkHttpClient();
        X509TrustManager trustManager = client.x509TrustManager();
        SSLSocketFactory sslSocketFactory = client.sslSocketFactory();

        // A read timeout of 0 disables OkHttp's read timeout, so a quiet subscription is not
        // dropped while it waits for pushes.
        client = client.newBuilder().sslSocketFactory(sslSocketFactory, trustManager)
                .retryOnConnectionFailure(true).readTimeout(0, TimeUnit.MILLISECONDS)
                .build();

        Request request = new Request.Builder()
                .url(AppProperties.getProperty("WEB_SOCKET_URL"))
                .addHeader("Sec-WebSocket-Protocol", "graphql-ws")
                .build();
        LOGGER.info(request);
        LOGGER.info(request.toString());
        webSocket = client.newWebSocket(request, this);
        // Shutting down the dispatcher's executor stops this client from taking new calls;
        // reconnecting relies on run building another client.
        client.dispatcher().executorService().shutdown();
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        LOGGER.info("Socket listning over {}", AppProperties.getProperty("WEB_SOCKET_URL"));
        StringBuilder message = new StringBuilder();
        // The start message uses id "1", and the employee id comes from EmployeeDataManager, which
        // must already hold an employee when the socket opens.
        message.append("{\"id\":\"1\",\"type\":\"start\",\"payload\":" +
                "{\"variables\":{},\"extensions\":{},\"operationName\":null,\"query\":\"subscription {\\n  changeScreenshotShowStatus(status: true, employeeId:");
        message.append(EmployeeDataManager.getInstance().getEmployee().getEmployeeId());
        message.append(")\\n}\\n\"}}");
        webSocket.send(message.toString());
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {

        // Empty frames are ignored.
        if (text.length() > 0) {
            EmployeeDataManager employeeDataManager = EmployeeDataManager.getInstance();
            JSONParser parser = new JSONParser();
            JSONObject message = null;
            try {
                message = (JSONObject) parser.parse(text);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            JSONObject payload = (JSONObject) message.get("payload");
            JSONObject data = payload == null ? null : (JSONObject) payload.get("data");
            // Protocol messages such as keep-alives and acknowledgements carry no data.
            if (data == null) {
                return;
            }
            // A data payload must hold changeScreenshotShowStatus.data with employeeId,
            // screenshotPreviewStatus and screenshotThumbnailStatus.
            JSONObject status = (JSONObject) data.get("changeScreenshotShowStatus");
            JSONObject statusData = (JSONObject) status.get("data");

            // json-simple parses integral numbers as Long, hence the cast before intValue.
            int employeeId = ((Long) statusData.get("employeeId")).intValue();
            boolean screenshotPreviewStatus = (Boolean) statusData.get("screenshotPreviewStatus");
            boolean screenshotThumbnailStatus = (Boolean) statusData.get("screenshotThumbnailStatus");
            // Updates for any other employee id are dropped.
            if (employeeDataManager.getEmployee().getEmployeeId() == employeeId) {
                Employee employee = employeeDataManager.getEmployee();
                employee.setPreviewScreenshot(screenshotPreviewStatus);
                employee.setPreviewScreenshotThumbnail(screenshotThumbnailStatus);
                LOGGER.info("ScreenshotPreviewSocket(): screenshot preview: {} Thumbnail preview: {}", employee.isPreviewScreenshot(), employee.isPreviewScreenshotThumbnail());
            }
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        LOGGER.info("MESSAGE: " + bytes.hex());
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        // Answers the server's close request with the normal closure code 1000.
        webSocket.close(1000, null);
        LOGGER.info("CLOSE: " + code + " " + reason);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        // Close and reconnect after a short pause
        LOGGER.error("Socket failure");
        webSocket.close(1000, "Socket Failure");
        // close acts on the stored field, which can differ from the failed socket passed in.
        close("Socket Failure");
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            LOGGER.error("Socket failure");
        }
        // No retry limit applies, so repeated failures reconnect about every 500 ms, each time
        // through a new client.
        run();
    }

    public void close(String reason) {
        // Does nothing until run has been called.
        if (webSocket != null)
            webSocket.close(1000, reason);
    }
}
