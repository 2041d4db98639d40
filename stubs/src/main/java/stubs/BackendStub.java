/*
 * Stand-in for the time-sheet backend, which can't be had here. A small working replacement on
 * this machine: GraphQL over HTTP at /time-sheet/graphql, a health check at
 * /api/time-sheet/health-check, and a graphql-ws WebSocket for screenshot preview pushes. It
 * answers from its seed file and from what it has been sent since it started.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers each GraphQL request from the name and arguments of the query's first field alone, so
 * unlike a GraphQL server it ignores the selection set and any alias, sends back every stored
 * field of the result, and never resolves a second field.
 */
public class BackendStub {

    private static final Pattern OPERATION = Pattern.compile("\\{\\s*(\\w+)\\s*(\\(([^)]*)\\))?");
    private static final Pattern ARGUMENT = Pattern.compile("(\\w+)\\s*:\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|\\$\\w+|[^,\\s)]+)");

    private final JSONObject data;
    private final JSONArray timesheetEntries = new JSONArray();
    private final HttpServer httpServer;
    private final PreviewSocketServer socketServer;
    private long nextTaskId;

    private BackendStub(JSONObject data, String host, int httpPort, int webSocketPort) throws IOException {
        this.data = data;
        for (Object task : data.getJSONArray("tasks")) {
            nextTaskId = Math.max(nextTaskId, ((JSONObject) task).getLong("id"));
        }
        httpServer = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
        httpServer.createContext("/api/time-sheet/health-check", exchange -> respond(exchange, 200, "{\"status\":\"UP\"}"));
        httpServer.createContext("/time-sheet/graphql", this::handleGraphql);
        socketServer = new PreviewSocketServer(new InetSocketAddress(host, webSocketPort));
    }

    public static void main(String[] args) throws IOException {
        start();
    }

    /**
     * Starts the stub with its settings: stub.properties, each overridden by a system property.
     */
    public static BackendStub start() throws IOException {
        Properties settings = new Properties();
        try (InputStream defaults = BackendStub.class.getResourceAsStream("/stub.properties")) {
            settings.load(defaults);
        }
        settings.putAll(System.getProperties());
        String seedPath = settings.getProperty("stub.seed");
        String seed;
        if (seedPath.isBlank()) {
            try (InputStream packed = BackendStub.class.getResourceAsStream("/seed.json")) {
                seed = new String(packed.readAllBytes(), StandardCharsets.UTF_8);
            }
        } else {
            seed = Files.readString(Path.of(seedPath));
        }
        BackendStub stub = new BackendStub(new JSONObject(seed), settings.getProperty("stub.host"),
                Integer.parseInt(settings.getProperty("stub.httpPort")),
                Integer.parseInt(settings.getProperty("stub.webSocketPort")));
        stub.httpServer.start();
        stub.socketServer.start();
        System.out.println("Backend stub on http://" + settings.getProperty("stub.host") + ":"
                + settings.getProperty("stub.httpPort") + "/ and ws://" + settings.getProperty("stub.host") + ":"
                + settings.getProperty("stub.webSocketPort") + "/");
        return stub;
    }

    public void stop() throws InterruptedException {
        httpServer.stop(0);
        socketServer.stop(1000);
    }

    /**
     * The project list the stub answers from; removing a project unassigns it.
     */
    public JSONArray projects() {
        return data.getJSONArray("projects");
    }

    public synchronized JSONArray timesheetEntries() {
        return new JSONArray(timesheetEntries.toList());
    }

    private void handleGraphql(HttpExchange exchange) throws IOException {
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject variables = request.optJSONObject("variables", new JSONObject());
            Matcher operation = OPERATION.matcher(request.getString("query"));
            if (!operation.find()) {
                respond(exchange, 400, errors("No operation in the query"));
                return;
            }
            JSONObject arguments = new JSONObject();
            Matcher argument = ARGUMENT.matcher(operation.group(3) == null ? "" : operation.group(3));
            while (argument.find()) {
                String value = argument.group(2);
                // Arguments are read as a quoted string, a variable or a single-token literal; an
                // inline object or list literal, which GraphQL accepts, is cut at its first comma,
                // space or closing parenthesis instead of being read whole.
                arguments.put(argument.group(1), value.startsWith("$") ? variables.opt(value.substring(1))
                        : value.startsWith("\"") ? new JSONArray("[" + value + "]").get(0) : JSONObject.stringToValue(value));
            }
            String token = exchange.getRequestHeaders().getFirst("authorization");
            synchronized (this) {
                answer(exchange, operation.group(1), arguments, token);
            }
        } catch (RuntimeException e) {
            respond(exchange, 400, errors(e.getMessage()));
        }
    }

    private void answer(HttpExchange exchange, String operation, JSONObject arguments, String token) throws IOException {
        JSONObject input = arguments.optJSONObject("input", new JSONObject());
        Object result;
        switch (operation) {
            case "serverTime":
                result = System.currentTimeMillis();
                break;
            case "getOrganizationDetails":
                result = find("organizations", "subDomain", arguments.opt("subDomain"));
                break;
            case "getEmployeeDetailsByEmail":
                result = find("employees", "email", arguments.opt("email"));
                break;
            case "verifyDeviceVersion":
                JSONObject latest = data.getJSONObject("latestVersion");
                if (compareVersions(input.getString("version"), latest.getString("version")) < 0) {
                    JSONObject outdated = new JSONObject(latest.toMap()).put("message", "OUTDATED_VERSION");
                    respond(exchange, 200, new JSONObject().put("errors", new JSONArray().put(outdated)).toString());
                    return;
                }
                result = new JSONObject().put("version", input.getString("version")).put("isLatest", true);
                break;
            case "getActiveProjectDetailsByEmployeeId":
            case "getInCompleteTasks":
            case "getTaskCategories":
            case "addTask":
            case "addTimesheetEntryDetails":
                Object employeeId = operation.startsWith("add") ? input.opt("employeeId") : arguments.opt("employeeId");
                JSONObject employee = employeeId == null ? find("employees", "token", token)
                        : find("employees", "employeeId", employeeId);
                if (employee == null || !employee.getString("token").equals(token)) {
                    respond(exchange, 401, errors("Unauthorized"));
                    return;
                }
                result = employeeData(operation, employee, arguments, input);
                break;
            case "changeScreenshotShowStatus":
                result = changeScreenshotShowStatus(arguments);
                break;
            default:
                respond(exchange, 200, errors("Unknown operation " + operation));
                return;
        }
        if (result == null) {
            respond(exchange, 200, errors("No " + operation + " for " + arguments));
            return;
        }
        respond(exchange, 200, new JSONObject().put("data", new JSONObject().put(operation, result)).toString());
    }

    private Object employeeData(String operation, JSONObject employee, JSONObject arguments, JSONObject input) {
        JSONArray result = new JSONArray();
        switch (operation) {
            case "getActiveProjectDetailsByEmployeeId":
                JSONArray projectIds = employee.getJSONArray("projectIds");
                for (Object project : projects()) {
                    if (projectIds.toList().contains(((JSONObject) project).getInt("projectId"))) {
                        result.put(project);
                    }
                }
                return result;
            case "getInCompleteTasks":
                for (Object task : data.getJSONArray("tasks")) {
                    JSONObject taskObject = (JSONObject) task;
                    if (taskObject.getInt("projectId") == arguments.getInt("projectId") && !taskObject.getBoolean("isCompleted")) {
                        result.put(taskObject);
                    }
                }
                return result;
            case "getTaskCategories":
                return data.getJSONArray("taskCategories");
            case "addTask":
                JSONObject task = new JSONObject().put("id", ++nextTaskId)
                        .put("projectId", input.getInt("projectId"))
                        .put("taskCategoryId", input.getInt("taskCategoryId"))
                        .put("employeeId", input.getInt("employeeId"))
                        .put("taskName", input.getString("taskName"))
                        .put("isCompleted", false);
                data.getJSONArray("tasks").put(task);
                return task;
            default:
                timesheetEntries.put(input);
                System.out.println("timesheet entry: " + input);
                return input;
        }
    }

    private JSONObject changeScreenshotShowStatus(JSONObject arguments) {
        JSONObject employee = find("employees", "employeeId", arguments.opt("employeeId"));
        if (employee == null) {
            return null;
        }
        employee.put("isShowScreenshotPreview", arguments.getBoolean("screenshotPreviewStatus"));
        employee.put("isShowScreenshotThumbnail", arguments.getBoolean("screenshotThumbnailStatus"));
        JSONObject status = new JSONObject().put("employeeId", employee.getInt("employeeId"))
                .put("screenshotPreviewStatus", arguments.getBoolean("screenshotPreviewStatus"))
                .put("screenshotThumbnailStatus", arguments.getBoolean("screenshotThumbnailStatus"));
        socketServer.push(employee.getInt("employeeId"), status);
        return status;
    }

    private JSONObject find(String collection, String key, Object value) {
        for (Object item : data.getJSONArray(collection)) {
            JSONObject object = (JSONObject) item;
            if (value != null && String.valueOf(value).equals(String.valueOf(object.opt(key)))) {
                return object;
            }
        }
        return null;
    }

    static int compareVersions(String version, String other) {
        String[] parts = version.split("\\.");
        String[] otherParts = other.split("\\.");
        for (int n = 0; n < Math.max(parts.length, otherParts.length); n++) {
            int part = n < parts.length ? Integer.parseInt(parts[n]) : 0;
            int otherPart = n < otherParts.length ? Integer.parseInt(otherParts[n]) : 0;
            if (part != otherPart) {
                return Integer.compare(part, otherPart);
            }
        }
        return 0;
    }

    private static String errors(String message) {
        return new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("message", message))).toString();
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
