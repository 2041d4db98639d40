/*
 * Holds the signed-in employee as one object filled by its constructor. Every field but the two
 * preview flags is final, so only those flags can change after construction, and only through
 * their setters.
 */
package com.talravo.kestrel.models;

/**
 * The signed-in employee, as EmployeeParser reads it from the backend. The two preview flags
 * change at run time through ScreenshotPreviewSocket.
 */
public class Employee {

    private final int employeeId;
    /**
     * Sent as the authorization header when HTTPRequests is asked to include the token.
     */
    private final String token;
    private final String employeeCode;
    private final boolean isCaptureScreen;
    /**
     * Kestrel.start ends the tool with an error popup when this is false.
     */
    private final boolean employeeStatus;
    private boolean previewScreenshot;
    private boolean previewScreenshotThumbnail;
    private final int organizationId;
    private final String employeeName;
    private final boolean disableAddTaskButton;

    /**
     * The parameters are positional and several share a type (two ints, five booleans, three
     * Strings), so swapping two of them still compiles; callers must keep this order.
     */
    public Employee(int employeeId, String token, String employeeCode, boolean isCaptureScreen,
                    boolean employeeStatus, boolean previewScreenshot, boolean previewScreenshotThumbnail,
                    int organizationId, String employeeName, boolean disableAddTaskButton) {
        this.employeeId = employeeId;
        this.token = token;
        this.employeeCode = employeeCode;
        this.isCaptureScreen = isCaptureScreen;
        this.employeeStatus = employeeStatus;
        this.previewScreenshot = previewScreenshot;
        this.previewScreenshotThumbnail = previewScreenshotThumbnail;
        this.organizationId = organizationId;
        this.employeeName = employeeName;
        this.disableAddTaskButton = disableAddTaskButton;
    }

    /**
     * Put into each timesheet entry and each new task as the employee id.
     */
    public int getEmployeeId() {
        return employeeId;
    }

    public String getToken() {
        return token;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public boolean isEmployeeStatus() {
        return employeeStatus;
    }

    public boolean isDisableAddTaskButton() {
        return disableAddTaskButton;
    }

    public boolean isPreviewScreenshot() {
        return previewScreenshot;
    }

    public void setPreviewScreenshot(boolean previewScreenshot) {
        this.previewScreenshot = previewScreenshot;
    }

    public boolean isPreviewScreenshotThumbnail() {
        return previewScreenshotThumbnail;
    }

    public void setPreviewScreenshotThumbnail(boolean previewScreenshotThumbnail) {
        this.previewScreenshotThumbnail = previewScreenshotThumbnail;
    }
}
