/*
 * Singleton holding the signed-in employee's session state: the employee, the project, task and
 * task-category lists, the current project and task selections, and a few flags. The lists start
 * as empty ArrayLists, and each setter replaces the list reference without copying, so the caller
 * and the manager share the same list object. The cache-processing flag and the cache JSON array
 * are public static fields, shared apart from the instance. TaskStringConverter reads getTaskList
 * to map task names back to Task objects.
 */
package com.talravo.kestrel.storage;

import com.talravo.kestrel.models.Employee;
import com.talravo.kestrel.models.Project;
import com.talravo.kestrel.models.Task;
import com.talravo.kestrel.models.TaskCategory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Singleton class to store the employee related data objects to be later
 * accessed/updated by other classes when required.
 * 
 * @see Employee
 * @see Project
 * @see Task
 * @see TaskCategory
 */

public class EmployeeDataManager {

    private static EmployeeDataManager instance;
    private Employee sessionEmployee;
    /**
     * The lists start empty, so their getters return non-null before any setter runs. Passing null
     * to a setter removes that guarantee.
     */
    private List<Project> projectList = new ArrayList<>();
    private List<Task> taskList = new ArrayList<>();
    private List<TaskCategory> taskCategoryList = new ArrayList<>();
    private Project selectedProject;
    private Task selectedtask;
    private boolean isEmployeeActiveOnAnotherSystem;
    private String cacheToken;
    private boolean isCaptureScreenShot;
    /**
     * Public and static, so it can be changed directly or through setIsProcessingCacheData; both
     * paths write the same field.
     */
    public static boolean isProcessingCacheData = false;
    /**
     * Starts as an empty JSONArray. setCacheData swaps the reference that every reader of
     * getCacheData then sees.
     */
    public static JSONArray cacheData = new JSONArray();

    public static synchronized EmployeeDataManager getInstance() {

        if (instance == null) {
            instance = new EmployeeDataManager();
        }
        return instance;
    }

    /**
     * The employee and both selections start null, so callers must check them before use until the
     * matching setter runs.
     */
    private EmployeeDataManager() {
        this.sessionEmployee = null;
        this.selectedProject = null;
        this.selectedtask = null;

    }

    public void setEmployee(Employee sessionEmployee) {
        this.sessionEmployee = sessionEmployee;
    }

    public Employee getEmployee() {
        return sessionEmployee;
    }

    public void setProjectList(List<Project> projectList) {
        this.projectList = projectList;
    }

    public List<Project> getProjectList() {
        return projectList;
    }

    public void setSelectedProject(Project selectedProject) {
        this.selectedProject = selectedProject;
    }

    public Project getSelectedProject() {
        return selectedProject;
    }

    /**
     * Pass an ArrayList, because MainTimeLogController casts the result of getTaskList to ArrayList.
     */
    public void setTaskList(List<Task> taskList) {
        // Keeps the caller's list as given. TaskStringConverter.fromString copies this list and
        // returns the first task whose name matches case-insensitively, or null when none matches.
        this.taskList = taskList;
    }

    public List<Task> getTaskList() {
        return taskList;
    }

    public void setTaskCategoryList(List<TaskCategory> taskCategoryList) {
        this.taskCategoryList = taskCategoryList;

    }

    public List<TaskCategory> getTaskCategoryList() {
        return taskCategoryList;
    }

    public void setSelectedTask(Task selectedtask) {
        this.selectedtask = selectedtask;
    }

    public Task getSelectedTask() {
        return selectedtask;
    }

    public boolean isEmployeeActiveOnAnotherSystem() {
        return isEmployeeActiveOnAnotherSystem;
    }

    public void setEmployeeActiveOnAnotherSystem(boolean employeeActiveOnAnotherSystem) {
        this.isEmployeeActiveOnAnotherSystem = employeeActiveOnAnotherSystem;
    }

    public String getCacheToken() {
        return cacheToken;
    }

    public void setCacheToken(String cacheToken) {
        this.cacheToken = cacheToken;
    }

    public static boolean isProcessingCacheData() {
        return isProcessingCacheData;
    }

    public static void setIsProcessingCacheData(boolean isProcessingCacheData) {
        EmployeeDataManager.isProcessingCacheData = isProcessingCacheData;
    }

    public static JSONArray getCacheData() {
        return cacheData;
    }

    public static void setCacheData(JSONArray cacheData) {
        EmployeeDataManager.cacheData = cacheData;
    }

    public boolean isCaptureScreenShot() {
        return isCaptureScreenShot;
    }

    /**
     * Instance flag, separate from the capture setting carried by the Employee object. It defaults
     * to false until this setter runs.
     */
    public void setCaptureScreenShot(boolean captureScreenShot) {
        this.isCaptureScreenShot = captureScreenShot;
    }

}
