/*
 * Runs two single-thread scheduled executors that share state through DataManager. One ticks every
 * UPDATE_SERVER_TIME_IN milliseconds: it adds a fixed step to the kept server time and, each full
 * minute, moves the timer on and counts minutes toward the one-hour popup. The other, once per
 * logging interval, rereads the server time, queues an entry for the selected project and task,
 * and drains the queue through processTimeSheet.
 */
package com.talravo.kestrel.schedulers;

import com.talravo.kestrel.Controller.MainTimeLogController;
import com.talravo.kestrel.constants.AppConstants;
import com.talravo.kestrel.models.Project;
import com.talravo.kestrel.models.Task;
import com.talravo.kestrel.networking.ConnectionManagement;
import com.talravo.kestrel.networking.Mutation;
import com.talravo.kestrel.networking.Query;
import com.talravo.kestrel.storage.DataManager;
import com.talravo.kestrel.storage.EmployeeDataManager;
import com.talravo.kestrel.utility.FileManagement;
import com.talravo.kestrel.utility.TimeManagement;
import com.talravo.kestrel.view.PopUpView;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

/**
 * The two schedulers that run while time is tracked: one advances the server time and the timer
 * label, the other logs a timesheet entry for each interval. Pausing shuts both down.
 */
public class ModifiedScheduler {

    private static final Logger LOGGER = LogManager.getLogger(ModifiedScheduler.class);
    /**
     * Integer division: a 10000 ms period gives 6, and 7000 gives 8, rounding down.
     */
    private static final long UPDATES_PER_MINUTE = 60000 / AppConstants.UPDATE_SERVER_TIME_IN;
    private static final DateTimeFormatter TIMER_FORMAT = DateTimeFormatter.ofPattern(AppConstants.DATE_FORMAT_HH_MM);

    /**
     * Each startTimeSheetScheduler call puts new executors here, so the ones to shut down must be
     * read through the getters before the next start.
     */
    private static ScheduledExecutorService updateServerTimeScheduler;
    private static ScheduledExecutorService scheduledTemp;
    /**
     * Tracked minutes since the user last restarted; at ONE_HR_ACTIVITY_POPUP_DIFFERENCE the
     * one-hour popup opens and the count starts again.
     */
    private static int count = 1;

    private ModifiedScheduler() {
    }

    public static void startTimeSheetScheduler() {
        LOGGER.info("startTimeSheetScheduler(): starting the schedulers");
        updateServerTimeScheduler = Executors.newSingleThreadScheduledExecutor();
        updateServerTimeScheduler.scheduleAtFixedRate(ModifiedScheduler::updateServerTime,
                AppConstants.UPDATE_SERVER_TIME_IN, AppConstants.UPDATE_SERVER_TIME_IN, TimeUnit.MILLISECONDS);
        scheduledTemp = Executors.newSingleThreadScheduledExecutor();
        // The interval is read once here; the first entry comes after
        // INITIAL_SCHEDULER_DELAY_OF_ADD_TIMESHEET, then one per interval.
        scheduledTemp.scheduleAtFixedRate(ModifiedScheduler::addTimesheetEntry,
                AppConstants.INITIAL_SCHEDULER_DELAY_OF_ADD_TIMESHEET, TimeManagement.getLoggingIntervalInMillis(),
                TimeUnit.MILLISECONDS);
    }

    private static void updateServerTime() {
        DataManager dataManager = DataManager.getInstance();
        dataManager.setServerTime(dataManager.getServerTime() + AppConstants.MILLISECONDS_TO_APPEND_IN_SERVER_TIME);
        int updates = dataManager.getUpdateServerTimeCounter() + 1;
        // Example with 6 ticks per minute: a stored counter of 5 becomes 6, so it resets to 0 and
        // the timer moves one minute on; LocalTime wraps at midnight.
        if (updates == UPDATES_PER_MINUTE) {
            updates = 0;
            dataManager.setTimer(LocalTime.parse(dataManager.getTimer(), TIMER_FORMAT).plusMinutes(1).format(TIMER_FORMAT));
            if (count == AppConstants.ONE_HR_ACTIVITY_POPUP_DIFFERENCE) {
                count = 1;
                // Runs on the scheduler thread, so the popup is handed to the JavaFX thread.
                Platform.runLater(PopUpView::oneHourPopup);
            } else {
                count++;
            }
        }
        dataManager.setUpdateServerTimeCounter(updates);
    }

    /**
     * Queues an entry for the selected project and task over the current interval, then sends
     * the queue.
     */
    private static void addTimesheetEntry() {
        // Catching here matters: scheduleAtFixedRate cancels all later runs once a run throws,
        // which would stop logging.
        try {
            EmployeeDataManager employeeDataManager = EmployeeDataManager.getInstance();
            Project project = employeeDataManager.getSelectedProject();
            Task task = employeeDataManager.getSelectedTask();
            // Read afresh: between its 10-second updates the kept server time lags, which could
            // put an entry into the interval before.
            DataManager.getInstance().setServerTime(Query.getServerTime());
            long serverTime = DataManager.getInstance().getServerTime();
            // The entry covers one whole interval from this start; for example, with 10-minute
            // intervals a local time of 14:37 gives 14:30 to 14:40.
            long durationFrom = TimeManagement.getIntervalStart(serverTime);
            JSONObject entry = new JSONObject()
                    .put(AppConstants.EMPLOYEEID, employeeDataManager.getEmployee().getEmployeeId())
                    .put(AppConstants.PROJECTID, project.getProjectId())
                    .put(AppConstants.TIMESHEET_TASK_ID, task.getId())
                    .put(AppConstants.DURATION_FROM, TimeManagement.format(durationFrom))
                    .put(AppConstants.DURATION_TO,
                            TimeManagement.format(durationFrom + TimeManagement.getLoggingIntervalInMillis()))
                    .put(AppConstants.TIME_ZONE, TimeZone.getDefault().getID())
                    .put(AppConstants.TIME_OF_LOGGING, TimeManagement.format(serverTime));
            DataManager.getInstance().setTimesheetRecord(entry);
            // The cast needs DataManager's queue to be a ConcurrentLinkedQueue, the type
            // processTimeSheet takes.
            ConcurrentLinkedQueue<JSONObject> queue = (ConcurrentLinkedQueue<JSONObject>) DataManager.getInstance().getQueue();
            queue.add(entry);
            LOGGER.info("Timesheet entry queued: {}", entry);
            processTimeSheet(queue);
        } catch (RuntimeException e) {
            LOGGER.error("Unable to log the timesheet entry: ", e);
        }
    }

    /**
     * Sends the queued entries in order. Those that can't be sent stay queued and in the cache
     * file, and Sync Time is enabled; a full send empties the cache file.
     */
    public static synchronized void processTimeSheet(ConcurrentLinkedQueue<JSONObject> queue) {
        // peek and then poll keep an entry until it is stored, and sending stops at the first
        // failure: with A, B and C queued and B failing, B and C stay and C is not tried.
        while (!queue.isEmpty() && send(queue.peek())) {
            queue.poll();
        }
        // Written after every pass, so the file always mirrors what is still queued.
        FileManagement.writeTimesheetCache(queue);
        if (!queue.isEmpty()) {
            LOGGER.info("processTimeSheet(): {} timesheet entries wait to be synced", queue.size());
            Platform.runLater(() -> MainTimeLogController.getInstance().getSyncButton().setDisable(false));
        }
    }

    private static boolean send(JSONObject entry) {
        try {
            // Connectivity is checked first, so no mutation is attempted when the backend can't be
            // reached, and the entry gets false.
            return ConnectionManagement.checkInternetConnectivity() && Mutation.addTimesheetEntryDetails(entry);
        } catch (RuntimeException e) {
            LOGGER.error("Unable to send the timesheet entry: {}", e.getMessage());
            return false;
        }
    }

    public static void setCount(int count) {
        ModifiedScheduler.count = count;
    }

    public static ScheduledExecutorService getUpdateServerTimeScheduler() {
        return updateServerTimeScheduler;
    }

    public static ScheduledExecutorService getScheduledTemp() {
        return scheduledTemp;
    }
}
