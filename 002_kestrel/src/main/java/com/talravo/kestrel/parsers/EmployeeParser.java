package com.talravo.kestrel.parsers;

import com.talravo.kestrel.models.Employee;

import org.json.JSONObject;

/**
 * Supporting class for parsing employee related data and return the respective
 * object
 * 
 * @see EmployeeDataManager
 */
public class EmployeeParser {

    /**
     * This public method parses the Employee data received from JSONObject
     * 
     * @param employeeData Raw employee data to be parsed
     * @return Employee object
     */
    public static Employee parseEmployeeData(JSONObject employeeData) {

        // Stays null if any key is missing or has the wrong type, or if employeeData is null;
        // callers must check for null.
        Employee employee = null;

        try {
            int employeeId = employeeData.getInt("employeeId");
            String employeeCode = employeeData.getString("employeeCode");
            boolean isCaptureScreen = employeeData.getBoolean("isCaptureScreenshot");
            // Any positive status counts as active; zero or negative is inactive.
            boolean employeeStatus = employeeData.getInt("employeeStatus") > 0 ? true : false;
            boolean isPreviewScreenshot = employeeData.getBoolean("isShowScreenshotPreview");
            boolean isPreviewScreenshotThumbnail = employeeData.getBoolean("isShowScreenshotThumbnail");
            String token = employeeData.getString("token");
            int organizationId = employeeData.getInt("organizationId");
            String employeeName = employeeData.getString("employeeName");
            // The Employee constructor receives the inverse of acceptToolTasks, not the raw value.
            boolean acceptToolTasks = employeeData.getBoolean("acceptToolTasks");

            employee = new Employee(employeeId, token, employeeCode, isCaptureScreen, employeeStatus,
                    isPreviewScreenshot, isPreviewScreenshotThumbnail, organizationId, employeeName, !acceptToolTasks);

        } catch (Exception e) {

            // The failure is only printed to stderr and is not rethrown.
            e.printStackTrace();

        }

        return employee;

    }

}
