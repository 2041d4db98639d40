/*
 * Process-wide singleton holding mutable timesheet state shared across the application: a
 * concurrent queue of JSON records, cache paths under the user's home directory, the latest server
 * time and timer text, scheduler status, counters and lists of timesheet entries. The cache paths
 * are built once in the private constructor from AppProperties and never change. Most members are
 * plain getters and setters with no checks. Three do more: setServerTime stores a converted value,
 * setTimer also updates MainTimeLogView, and getLogFilePath loads its value lazily.
 */
package com.talravo.kestrel.storage;

import com.talravo.kestrel.constants.AppProperties;
import com.talravo.kestrel.utility.FileManagement;
import com.talravo.kestrel.utility.TimeManagement;
import com.talravo.kestrel.view.MainTimeLogView;

import java.io.File;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

/**
 * Singleton class to store generic data objects
 * 
 * @see CommonDataManager
 * @see EmployeeDataManager
 */

public class DataManager {

    private static final Logger LOGGER = LogManager.getLogger(DataManager.class);
    private static DataManager instance;
    private long serverTime;
    private String timer;
    /**
     * ConcurrentLinkedQueue lets several threads add and poll without outside locking, and the
     * final field means every caller shares this one queue for the life of the singleton.
     */
    private final Queue<JSONObject> queue;
    private final String timesheetCacheFilePath, timesheetCacheDirectoryPath;
    /**
     * Starts as an empty object, so getTimesheetRecord returns non-null until a setter stores
     * null.
     */
    private JSONObject timesheetRecord = new JSONObject();
    private String logFilePath;
    private List<JSONObject> timesheetEvents;
    private List<JSONObject> preProcessedTimesheetEntries;
    private int processTimesheetEventsSchedulerDelay = 0;
    /**
     * Defaults to true, so the schedulers count as running until setTimesheetRunningStatus(false)
     * is called.
     */
    private boolean timesheetRunningStatus = true;
	private String whoPaused = null;
    private boolean isMidnightProjectRefresh = true;

    public String getWhoPaused() {
		return whoPaused;
	}

	public void setWhoPaused(String whoPaused) {
		this.whoPaused = whoPaused;
	}

	private int updateServerTimeCounter = 0, imageCounter = 0;
    private List<String> logFilePaths;

    private DataManager() {

        this.queue = new ConcurrentLinkedQueue<>();
        // Builds home + separator + TIMESHEET_TRACKER_DIRECTORY + ENV with no separator between
        // the last two. For example, home "/home/u", directory "tracker_" and ENV "dev" give
        // "/home/u/tracker_dev".
        StringBuilder timesheetCacheDirectoryTempPath = new StringBuilder(System.getProperty("user.home"));
        timesheetCacheDirectoryTempPath.append(File.separator);
        timesheetCacheDirectoryTempPath.append(AppProperties.getProperty("TIMESHEET_TRACKER_DIRECTORY"));
        timesheetCacheDirectoryTempPath.append(AppProperties.getProperty("ENV"));
        this.timesheetCacheDirectoryPath = timesheetCacheDirectoryTempPath.toString();
        // The file builder starts from the directory path, so the cache file always sits directly
        // inside the cache directory as timesheet_json.txt.
        StringBuilder timesheetCacheFileTempPath = new StringBuilder(timesheetCacheDirectoryTempPath);
        timesheetCacheFileTempPath.append(File.separator);
        timesheetCacheFileTempPath.append("timesheet_json.txt");
        this.timesheetCacheFilePath = timesheetCacheFileTempPath.toString();

    }

    public List<JSONObject> getTimesheetEvents() {
        return timesheetEvents;
    }

    public boolean isMidnightProjectRefresh() {
		return isMidnightProjectRefresh;
	}

	public void setMidnightProjectRefresh(boolean isMidnightProjectReferesh) {
		this.isMidnightProjectRefresh = isMidnightProjectReferesh;
	}

	public void setTimesheetEvents(List<JSONObject> timesheetEvents) {
        this.timesheetEvents = timesheetEvents;
    }

    public JSONObject getTimesheetRecord() {
        return timesheetRecord;
    }

    public void setTimesheetRecord(JSONObject timesheetRecord) {
        this.timesheetRecord = timesheetRecord;
    }

    public Queue<JSONObject> getQueue() {
        return queue;
    }

    public String getTimesheetCacheFilePath() {
        return timesheetCacheFilePath;
    }

    public String getTimesheetCacheDirectoryPath() {
        return timesheetCacheDirectoryPath;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; every later call still
     * takes the class lock.
     */
    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    public long getServerTime() {
        return serverTime;
    }

    /**
     * Stores the result of TimeManagement.getLocalTime rather than the argument, so getServerTime
     * returns the converted value, not the one passed in.
     */
    public void setServerTime(long serverTime) {
        this.serverTime = TimeManagement.getLocalTime(serverTime);
    }

    public String getTimer() {
        return timer;
    }

    /**
     * Besides storing the text, it pushes the text to the MainTimeLogView singleton's label on the
     * calling thread, so every call updates the view.
     */
    public void setTimer(String timer) {
        this.timer = timer;

        MainTimeLogView.getInstance().updateTimeLogLabel(timer);
    }

    /**
     * Lazy: the first read asks FileManagement for the path and caches it. A non-null value from
     * setLogFilePath skips that lookup, while setting null makes the next read fetch the path
     * again.
     */
    public String getLogFilePath() {
        if (logFilePath == null) {
            logFilePath = FileManagement.getLogFilePath();
        }
        return logFilePath;
    }

    public void setLogFilePath(String logFilePath) {
        this.logFilePath = logFilePath;
    }


    public boolean getTimesheetRunningStatus() {
        return timesheetRunningStatus;
    }

    /**
     * Logs each change at info level together with the OS name, so the log records every switch of
     * scheduler state.
     */
    public void setTimesheetRunningStatus(boolean schedulersRunning) {
        this.timesheetRunningStatus = schedulersRunning;
        LOGGER.info("DataManager(): {} schedulers are {}", CommonDataManager.getOsName(), this.timesheetRunningStatus ? "Running" : "Not Running");
    }


    public int getUpdateServerTimeCounter() {
        return updateServerTimeCounter;
    }

    public void setUpdateServerTimeCounter(int updateServerTimeCounter) {
        this.updateServerTimeCounter = updateServerTimeCounter;
    }

    public int getImageCounter() {
        return imageCounter;
    }

    public void setImageCounter(int imageCounter) {
        this.imageCounter = imageCounter;
    }

    public List<JSONObject> getPreProcessedTimesheetEntries() {
        return preProcessedTimesheetEntries;
    }

    public void setPreProcessedTimesheetEntries(List<JSONObject> preProcessedTimesheetEntries) {
        this.preProcessedTimesheetEntries = preProcessedTimesheetEntries;
    }

    public List<String> getLogFilePaths() {
        return logFilePaths;
    }

}
