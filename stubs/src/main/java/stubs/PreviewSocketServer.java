/*
 * Part of the backend stand-in: the graphql-ws WebSocket that pushes changeScreenshotShowStatus
 * to the employee's subscribers. Java-WebSocket does the protocol work.
 */
package stubs;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

class PreviewSocketServer extends WebSocketServer {

    private static final Pattern EMPLOYEE_ID = Pattern.compile("employeeId\\s*:\\s*(\\d+)");

    /**
     * Each subscribed connection, with the employee id and the subscription id it asked for.
     */
    private final Map<WebSocket, String[]> subscriptions = new ConcurrentHashMap<>();

    PreviewSocketServer(InetSocketAddress address) {
        super(address);
        setReuseAddr(true);
    }

    void push(int employeeId, JSONObject status) {
        subscriptions.forEach((connection, subscription) -> {
            if (subscription[0].equals(String.valueOf(employeeId))) {
                JSONObject change = new JSONObject().put("changeScreenshotShowStatus", new JSONObject().put("data", status));
                connection.send(new JSONObject().put("type", "data").put("id", subscription[1])
                        .put("payload", new JSONObject().put("data", change)).toString());
            }
        });
    }

    @Override
    public void onMessage(WebSocket connection, String message) {
        JSONObject request = new JSONObject(message);
        switch (request.optString("type")) {
            case "connection_init":
                connection.send("{\"type\":\"connection_ack\"}");
                break;
            case "start":
                // Reads the employee id only as a number literal in the query text, not from the
                // payload's variables as graphql-ws allows.
                Matcher employeeId = EMPLOYEE_ID.matcher(request.getJSONObject("payload").getString("query"));
                if (employeeId.find()) {
                    // Keyed by connection, so a later start replaces the earlier one, though
                    // graphql-ws lets one connection run several operations by id.
                    subscriptions.put(connection, new String[] {employeeId.group(1), request.getString("id")});
                    System.out.println("preview subscription for employee " + employeeId.group(1));
                }
                break;
            case "stop":
                subscriptions.remove(connection);
                break;
            default:
                break;
        }
    }

    @Override
    public void onOpen(WebSocket connection, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket connection, int code, String reason, boolean remote) {
        subscriptions.remove(connection);
    }

    @Override
    public void onError(WebSocket connection, Exception e) {
        System.out.println("preview socket error: " + e.getMessage());
    }

    @Override
    public void onStart() {
    }
}
