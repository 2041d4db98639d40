package com.talravo.kestrel.networking;

import com.talravo.kestrel.constants.AppConstants;
import com.talravo.kestrel.storage.EmployeeDataManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

/**
 * GraphQL mutations; the values travel as variables.
 */
public class Mutation {

    private static final Logger LOGGER = LogManager.getLogger(Mutation.class);

    private Mutation() {
    }

    /**
     * Creates a task for the signed-in employee; returns the created task, or null when the
     * server refused it or could not be reached.
     */
    public static JSONObject addTask(String taskName, int projectId, int taskCategoryId) {
        JSONObject input = new JSONObject()
                .put(AppConstants.TASK_NAME, taskName)
                .put(AppConstants.PROJECTID, projectId)
                .put(AppConstants.TASK_CATEGORY_ID, taskCategoryId)
                .put(AppConstants.EMPLOYEEID, EmployeeDataManager.getInstance().getEmployee().getEmployeeId())
                .put("taskStatusId", AppConstants.DEFAULT_TASK_STATUSID);
        try {
            return send("addTask", "addTaskInput", input).optJSONObject("addTask");
        } catch (RuntimeException e) {
            LOGGER.error("addTask failed: {}", e.getMessage());
            return null;
        }
    }

    /**
     * Sends one timesheet entry; true when the server stored it.
     */
    public static boolean addTimesheetEntryDetails(JSONObject entry) {
        return send(AppConstants.HTTP_RESPONSE_ADD_TIME_SHEET, "timesheetEntryInput", entry)
                .has(AppConstants.HTTP_RESPONSE_ADD_TIME_SHEET);
    }

    private static JSONObject send(String operation, String inputType, JSONObject input) {
        String query = "mutation($input: " + inputType + ") { " + operation + "(input: $input) }";
        String body = new JSONObject().put("query", query)
                .put("variables", new JSONObject().put("input", input)).toString();
        LOGGER.debug("'{}': {}", operation, body);
        return HTTPRequests.callApiWithToken(body, 0, true, operation);
    }
}
