/*
 * Builds GraphQL request bodies as JSON strings, sends each through HTTPRequests.callApiWithToken
 * and turns the field named after the operation into models, plain values or UI side effects. The
 * task and project lookups are instance methods that map each array element to a Task or Project.
 * The static methods fetch organization details, employee details and server time, and run a
 * device version check. getOrganizationDetails also passes the tool name to AppProperties, and
 * getServerTime and checkDeviceVersion may raise popups through PopUpView. Failure handling
 * differs by method: some return null or the local clock, others let JSON exceptions propagate.
 */
package com.talravo.kestrel.networking;

import com.talravo.kestrel.App;
import com.talravo.kestrel.constants.AppProperties;
import com.talravo.kestrel.models.OrganizationDetails;
import com.talravo.kestrel.models.Project;
import com.talravo.kestrel.models.Task;
import com.talravo.kestrel.storage.CommonDataManager;
import com.talravo.kestrel.utility.Utils;
import com.talravo.kestrel.view.PopUpView;

import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Query {

    private static final Logger LOGGER = LogManager.getLogger(Query.class);
    public List<Task> getIncompleteTask(int projectId, int employeeId) {
        LOGGER.debug("'getIncompleteTask'");
        // The ids are spliced straight into the query text, so projectId 4 and employeeId 9 give
        // the field getInCompleteTasks(projectId:4,employeeId:9).
        String query = "{\"query\":\"query\\n{\\ngetInCompleteTasks(projectId:" + projectId + "," +
                "employeeId:" + employeeId + ")\\n}\\n\",\"variables\":{}}";

        LOGGER.debug("'getInCompleteTasks' {}", query);
        List<Task> listOfTask = new ArrayList<>();
        // getJSONArray throws a JSONException when the response lacks the getInCompleteTasks
        // array, so callers get the exception, not an empty list.
        JSONArray taskListJson = HTTPRequests
                .callApiWithToken(query, 0, true, "getInCompleteTasks")
                .getJSONArray("getInCompleteTasks");

        if (!taskListJson.isEmpty()) {
            for (int n = 0; n < taskListJson.length(); n++) {
                JSONObject projectJsonObject = taskListJson.getJSONObject(n);
                // Each element must carry id, projectId, taskCategoryId, employeeId, taskName and
                // isCompleted; a missing or mistyped key throws and discards the tasks already
                // read.
                Task task = new Task(
                        projectJsonObject.getLong("id"),
                        projectJsonObject.getInt("projectId"),
                        projectJsonObject.getInt("taskCategoryId"),
                        projectJsonObject.getInt("employeeId"),
                        projectJsonObject.getString("taskName"),
                        projectJsonObject.getBoolean("isCompleted")
                );
                listOfTask.add(task);
            }
        }
        // An empty array yields an empty list, never null.
        return listOfTask;
    }

    /**
     * Returns one Project per array element in the server's order; an empty array gives an empty
     * list.
     */
    public List<Project> getActiveProjectListByEmployeeId(int employeeId) {
        ArrayList<Project> listAssignedProjects = new ArrayList<>();
        String query = "{\"query\":\"query\\n{\\ngetActiveProjectDetailsByEmployeeId(employeeId:" + employeeId
                + ")\\n}\\n\",\"variables\":{}}";
        LOGGER.debug("'getActiveProjectDetailsByEmployeeId': " + query);
        // Nothing is caught here, so a missing array, or an element without projectId or
        // projectName, propagates a JSONException to the caller.
        JSONArray projectListJson = HTTPRequests.callApiWithToken(query,0,true,
                "getActiveProjectDetailsByEmployeeId").getJSONArray("getActiveProjectDetailsByEmployeeId");
        for (int projectListIndex = 0; projectListIndex < projectListJson.length(); projectListIndex++) {
            JSONObject projectJsonObject = projectListJson.getJSONObject(projectListIndex);
            LOGGER.debug("assignProjectToEmployee: project: {}", projectJsonObject);

            Project project = new Project(
                    projectJsonObject.getInt("projectId"),
                    projectJsonObject.getString("projectName")
            );
            listAssignedProjects.add(project);
        }
        return listAssignedProjects;
    }

    /**
     * Any failure, whether in the request, a missing field or the property update, records a
     * pre-launch error through App and returns null, so callers must check for null.
     */
    public static OrganizationDetails getOrganizationDetails() {
        OrganizationDetails details = null;
        try {
            // SUBDOMAIN is placed between quotes without escaping, so it must contain no double
            // quote or backslash for the body to stay valid JSON.
            String query = "{\"query\":\"query($subDomain: String!) { getOrganizationDetails(subDomain: $subDomain) }\"," +
                    "\"variables\":{\"subDomain\":\"" + AppProperties.getProperty("SUBDOMAIN") + "\"}}";

            LOGGER.debug("'getOrganizationDetails': {}",query);

            JSONObject detailsData = HTTPRequests.callApiWithToken(query, 30, false, "getOrganizationDetails")
                    .getJSONObject("getOrganizationDetails");

            details = new OrganizationDetails(detailsData.getString("organizationName"),
                    detailsData.getString("organizationPreUrl"),
                    detailsData.getString("organizationUrl"),
                    detailsData.getString("toolName"));

            // The tool name is handed to AppProperties under the LoginView.LoginText key before
            // the details are returned.
            AppProperties.setToolName(detailsData.getString("toolName"), "LoginView.LoginText");
            return details;
        } catch (Exception e) {
            e.printStackTrace();
            App.setErrorBeforeLaunchingTool("Unable to fetch the organization details.");
            return null;
        }
    }


    /**
     * The details of the employee who signed in with this e-mail, or null when the backend knows
     * no such employee.
     */
    public static JSONObject getEmployeeDetailsByEmail(String email) {
        // Building the body with JSONObject escapes quotes and backslashes in the e-mail, unlike
        // the string concatenation used by the other queries.
        String query = new JSONObject()
                .put("query", "query($email: String!) { getEmployeeDetailsByEmail(email: $email) }")
                .put("variables", new JSONObject().put("email", email)).toString();
        LOGGER.debug("'getEmployeeDetailsByEmail': {}", query);
        // optJSONObject returns null instead of throwing when the field is absent or not an
        // object.
        return HTTPRequests.callApiWithToken(query, 30, false, "getEmployeeDetailsByEmail")
                .optJSONObject("getEmployeeDetailsByEmail");
    }

    /**
     * Returns the server clock only when it is at least a whole day away from the local clock.
     * Otherwise it returns System.currentTimeMillis(), which it also does when offline, when the
     * health check fails, or on any exception.
     */
    public static long getServerTime() {
        try {
            if (ConnectionManagement.checkInternetConnectivity() && HTTPRequests.serverHealthCheck()) {
                LOGGER.debug("'getServerTime'");
                long systemTime = System.currentTimeMillis();

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                Date systemDate = new Date(systemTime);
                LOGGER.info("System's current date: {}", simpleDateFormat.format(systemDate));

                    String query = "{\n    \"query\":\"query{serverTime}\"\n}";
                long serverTime = HTTPRequests
                        .callApiWithToken(query, 0,false, "serverTime")
                        .getLong("serverTime");

                // Positive means the local clock is ahead, and integer division drops partial
                // days. 3 days 2 hours ahead is 266,400,000 ms, which gives 3. A 20-hour gap
                // either way gives 0. 366 days gives 366 % 365 = 1, and exactly 365 days gives 0.
                long differenceInTime = systemTime - serverTime;
                // Whole days between the clocks, wrapped to within a year
                long difference_In_Days =
                        (differenceInTime / (1000 * 60 * 60 * 24)) % 365;

                LOGGER.info("getServerTime -> Difference between server time and system time is {} days", difference_In_Days);
                LOGGER.info("getServerTime -> serverTime: {}", serverTime);

                Date date = new Date(serverTime);
                DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                // Only the server date is formatted in UTC, while the system date above uses the
                // default zone, so near midnight the two logged dates can differ even when the day
                // count is 0.
                dateFormat.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
                String serverDate = dateFormat.format(date);
                LOGGER.info("Server's current date: " + serverDate);

                // Any nonzero day count, ahead or behind, shows the popup and switches to
                // serverTime.
                if (difference_In_Days != 0) {
                    PopUpView.errorPopup("The device and server time zone are different; please check ");
                    return serverTime;
                } else {
                    return systemTime;
                }
            } else {
                LOGGER.info("Internet connectivity or server health check failed. Returning system time.");
                return System.currentTimeMillis();
            }
        } catch (Exception e) {
            LOGGER.error("⚠️ Exception while fetching server time " + e.getMessage());
            return System.currentTimeMillis();
        }
    }

    // Sends this device's build details; a response without a verifyDeviceVersion object carries the update url and version.
    public static void checkDeviceVersion() throws UnknownHostException {

        // The os field is the first word of the OS name in lower case, so "Windows 10" becomes
        // "windows"; every value is inserted without escaping.
        String query = "{\"query\":\"query($input: buildVersionInput) { verifyDeviceVersion(input: $input) }\"," +
                "\"variables\":{\"input\": " +
                "{\"os\":\""+CommonDataManager.getOsName().split(" ")[0].toLowerCase()+"\"," +
                "\"buildType\":\""+AppProperties.getProperty("BUILD_TYPE") +"\"," +
                "\"version\":\""+ Utils.getAppVersion() +"\"," +
                "\"systemArchitecture\":\""+System.getProperty("os.arch") + "\"," +
                "\"osVersion\":\"" + System.getProperty("os.version") +"\"," +
                "\"deviceId\":\""+ CommonDataManager.getDeviceID() +"\"," +
                "\"deviceName\":\"" + CommonDataManager.getDeviceName() + "\"," +
                "\"data\": {}}}}";

        LOGGER.info("'verifyDeviceVersion': {}",query);
        JSONObject jsonObject = null;
        // Only JSONException is caught. If the call itself throws one, jsonObject stays null and
        // no popup appears; otherwise url and version must be present, or getString throws out of
        // the catch block.
        try {
            jsonObject = HTTPRequests.callApiWithToken(query, 0, false, "verifyDeviceVersion");
            LOGGER.debug(jsonObject);
            // This read serves only as the check; its value is discarded, and success means no
            // update popup.
            jsonObject.getJSONObject("verifyDeviceVersion");
        }catch (JSONException e){
            LOGGER.error("⚠️ Exception while checking device version: {}",e.getMessage());
            if (jsonObject != null) {
                PopUpView.url = jsonObject.getString("url");
                PopUpView.version = jsonObject.getString("version");
                PopUpView.toolUpdatePopup();
            }
        }
    }
}
