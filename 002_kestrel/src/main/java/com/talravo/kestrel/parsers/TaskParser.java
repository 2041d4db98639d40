package com.talravo.kestrel.parsers;

import com.talravo.kestrel.models.Task;

import org.json.JSONObject;

/**
 * Supporting class for parsing task related data and return the respective
 * object
 * 
 * @see EmployeeDataManager
 */

public class TaskParser {

    /**
     * This public method parses the Task data received from JSONObject
     * 
     * @param taskData Raw task data to be parsed
     * @return Task object
     */
    public static Task parseTaskData(JSONObject taskData) {
        // Stays null if any key is missing or mistyped, or if taskData is null.
        Task task = null;
        try {

            int projectId = taskData.getInt("projectId");
            int taskCategoryId = taskData.getInt("taskCategoryId");
            int employeeId = taskData.getInt("employeeId");
            String taskName = taskData.getString("taskName");
            boolean isCompleted = taskData.getBoolean("isCompleted");
            // The id is read as a long, while the other ids are read as ints.
            long taskId = taskData.getLong("id");

            task = new Task(taskId, projectId, taskCategoryId, employeeId, taskName, isCompleted);

        } catch (Exception e) {
            e.printStackTrace();

        }
        return task;
    }
}
