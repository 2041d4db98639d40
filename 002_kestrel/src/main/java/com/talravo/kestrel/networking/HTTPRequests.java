/*
 * Sends GraphQL queries as JSON POSTs to the backend's GRAPHQL path and turns the reply into a
 * JSONObject: the data object when there is one, or else the first errors entry. callApiWithToken
 * wraps post for callers that take no checked exceptions, getTaskCategories calls post directly
 * and maps the reply, and serverHealthCheck makes a separate GET.
 */
package com.talravo.kestrel.networking;

import com.talravo.kestrel.constants.AppConstants;
import com.talravo.kestrel.constants.AppProperties;
import com.talravo.kestrel.models.TaskCategory;
import com.talravo.kestrel.storage.EmployeeDataManager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends GraphQL requests to the time-sheet backend at BACKEND_SERVER_URL.
 */
public class HTTPRequests {

    private static final Logger LOGGER = LogManager.getLogger(HTTPRequests.class);
    /**
     * Base client; the per-call clients built from it with newBuilder share its connection pool
     * and dispatcher.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * Posts the query and returns the response's data object, or its first errors entry when it
     * has no data. A timeout of 0 means none. withToken sends the employee's token, which the
     * backend asks for on the employee's own data.
     */
    public static JSONObject callApiWithToken(String query, int timeoutSeconds, boolean withToken, String apiName) {
        try {
            return post(query, timeoutSeconds, withToken, apiName);
        } catch (IOException e) {
            LOGGER.error("'{}' could not reach the server: {}", apiName, e.getMessage());
            // UncheckedIOException is a RuntimeException, the type that the catch blocks in
            // Mutation.addTask and ModifiedScheduler.send handle.
            throw new UncheckedIOException(e);
        }
    }

    private static JSONObject post(String query, int timeoutSeconds, boolean withToken, String apiName)
            throws IOException {
        Request.Builder request = new Request.Builder()
                .url(AppProperties.getProperty(AppConstants.BACKEND_SERVER_URL) + AppConstants.GRAPHQL)
                .post(RequestBody.create(query, MediaType.get(AppConstants.CONTENT_TYPE_APPLICATION_JSON)));
        if (withToken) {
            // Token requests rely on the employee that Kestrel.start stores in EmployeeDataManager
            // after sign-in.
            request.addHeader(AppConstants.AUTHORIZATIONHEADER, EmployeeDataManager.getInstance().getEmployee().getToken());
        }
        // A new client per call carries this call's timeout without changing CLIENT.
        OkHttpClient client = CLIENT.newBuilder().callTimeout(timeoutSeconds, TimeUnit.SECONDS).build();
        try (Response response = client.newCall(request.build()).execute()) {
            // A body that is not JSON throws JSONException, a RuntimeException, which passes
            // through the IOException catch in callApiWithToken.
            JSONObject body = new JSONObject(response.body().string());
            LOGGER.debug("'{}' answered {}: {}", apiName, response.code(), body);
            // Missing data and JSON-null data both go to the errors branch; a reply with neither
            // data nor errors makes getJSONArray throw JSONException.
            if (body.has(AppConstants.HTTP_RESPONSE_DATA_OBJ) && !body.isNull(AppConstants.HTTP_RESPONSE_DATA_OBJ)) {
                return body.getJSONObject(AppConstants.HTTP_RESPONSE_DATA_OBJ);
            }
            return body.getJSONArray(AppConstants.HTTP_RESPONSE_ERRORS_OBJ).getJSONObject(0);
        }
    }

    /**
     * True when the backend's health check answers 200.
     */
    public static boolean serverHealthCheck() {
        Request request = new Request.Builder()
                .url(AppProperties.getProperty(AppConstants.BACKEND_SERVER_URL) + AppConstants.SERVER_HEALTH_CHECK_URL)
                .build();
        try (Response response = CLIENT.newCall(request).execute()) {
            // Only 200 counts; a reply of 204 or 503 gives false, as does any IOException below.
            return response.code() == AppConstants.STATUS_CODE_200;
        } catch (IOException e) {
            LOGGER.error("Server health check failed: {}", e.getMessage());
            return false;
        }
    }

    public static ArrayList<TaskCategory> getTaskCategories() throws IOException {
        String query = "{\"query\":\"query { getTaskCategories }\",\"variables\":{}}";
        // No timeout, and the token is sent. If the reply was an errors entry, it has no
        // getTaskCategories array, and getJSONArray throws JSONException.
        JSONArray categories = post(query, 0, true, "getTaskCategories").getJSONArray("getTaskCategories");
        ArrayList<TaskCategory> taskCategories = new ArrayList<>();
        for (int n = 0; n < categories.length(); n++) {
            JSONObject category = categories.getJSONObject(n);
            taskCategories.add(new TaskCategory(category.getInt(AppConstants.TASK_CATEGORY_ID),
                    category.getString("categoryTitle")));
        }
        return taskCategories;
    }
}
