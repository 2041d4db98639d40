/*
 * Pauses and resumes timesheet capture by changing state shared through the DataManager singleton
 * (running status, who paused, timer, queue) and the schedulers held by ModifiedScheduler. A pause
 * records who asked for it and shuts down the server-time and temporary schedulers. A restart only
 * resumes when the caller's name equals the stored pauser, so a pause raised by one source is not
 * undone by another. checkProjectValidity is one such source: it pauses under the name "Invalid
 * Project" when the selected project has left the project list. The pause and restart methods are
 * synchronized on the class and block until their background step completes.
 */
package com.talravo.kestrel.Controller;

import com.talravo.kestrel.Kestrel;
import com.talravo.kestrel.constants.AppProperties;
import com.talravo.kestrel.models.Event;
import com.talravo.kestrel.models.Project;
import com.talravo.kestrel.networking.Query;
import com.talravo.kestrel.schedulers.ModifiedScheduler;
import com.talravo.kestrel.storage.DataManager;
import com.talravo.kestrel.storage.EmployeeDataManager;
import com.talravo.kestrel.utility.TimeManagement;
import com.talravo.kestrel.view.PopUpView;

import java.util.List;
import java.util.Optional;

import javafx.application.Platform;

import javax.swing.SwingWorker;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

public class TimelogController {

    private static final Logger LOGGER = LogManager.getLogger(TimelogController.class);

    /**
     * Runs the pause steps on a SwingWorker thread but waits on get(), so the method returns only
     * after the running flag is false and both schedulers have been told to stop.
     */
    public static synchronized void pauseTimesheetProcessing(final String whoPaused) {
        LOGGER.info("pauseTimesheetProcessing() is called by {}", whoPaused);
        final SwingWorker<String, Void> worker = new SwingWorker<>() {
            @Override protected String doInBackground() {
                LOGGER.info("pauseTimesheetProcessing(): Pausing timesheet processing.");
                // restartHelper reads this flag and starts the timesheet scheduler again only when
                // it is false.
                DataManager.getInstance().setTimesheetRunningStatus(false);
                // The name stored here must equal the restart caller's name: a pause by "Invalid
                // Project" is lifted only by restartTimesheetProcessing("Invalid Project"), not by
                // "user".
                DataManager.getInstance().setWhoPaused(whoPaused);
                LOGGER.info("pauseTimesheetProcessing(): Timer current value -> {} and Timesheet queue size is -> {}",
                    DataManager.getInstance().getTimer(), DataManager.getInstance().getQueue().size());
                // Either scheduler may never have been created, so each one is null-checked;
                // shutdownNow also interrupts a task that is already running.
                if (ModifiedScheduler.getUpdateServerTimeScheduler() != null) {
                    ModifiedScheduler.getUpdateServerTimeScheduler().shutdownNow();
                    LOGGER.info("pauseTimesheetProcessing() ---> UpdateServerTimeScheduler shutdown status: {}",
                        ModifiedScheduler.getUpdateServerTimeScheduler().isShutdown());
                }
                if (ModifiedScheduler.getScheduledTemp() != null) {
                    ModifiedScheduler.getScheduledTemp().shutdownNow();
                    LOGGER.info("pauseTimesheetProcessing() ---> getScheduledTemp shutdown status: {}",
                        ModifiedScheduler.getScheduledTemp().isShutdown());
                }
                return "";
            }

            @Override protected void done() {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        worker.execute();
        try {
            // Failures in the background step come back as exceptions from get(); they are logged
            // and the caller carries on.
            worker.get();
        } catch (Exception e) {
            LOGGER.info("PauseTimesheetProcessing Exception");
        }
    }

    /**
     * Resumes capture if the caller is the one who paused. Like pause, it blocks on the worker and
     * is synchronized against concurrent pause and restart calls.
     */
    public static synchronized void restartTimesheetProcessing(final String whoRestarted) {
        LOGGER.info("restartTimesheetProcessing() is called by {}", whoRestarted);
        LOGGER.info("restartTimesheetProcessing(): Restarting timesheet processing.");
        // These resets run on the calling thread before the worker starts. They take effect even
        // when restartHelper later declines because a different source paused capture.
        if (whoRestarted.equals("user")) { // a restart by the user resets the activity counters
            Event event = Event.getInstance();
            event.setMouseClicks(0);
            event.setKeyStrokes(0);
            // Resets the scheduler's count to 1, together with the cleared click and keystroke
            // totals.
            ModifiedScheduler.setCount(1);
            DataManager.getInstance().setTimesheetEvents(null);
            LOGGER.info("EventList has been set to null");
        }
        final SwingWorker<String, Void> worker = new SwingWorker<>() {
            @Override protected String doInBackground() {
                restartHelper(whoRestarted);
                return "";
            }

            @Override protected void done() {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        worker.execute();
        try {
            worker.get();
        } catch (Exception e) {
            LOGGER.info("restartTimesheetProcessing Exception");
        }
    }

    /**
     * Does nothing unless the stored pauser equals the restart caller. On a match it clears the
     * pauser, refreshes server time and starts the scheduler if capture is stopped.
     */
    private static void restartHelper(String whoRestarted) {
        DataManager dataManagerInstance = DataManager.getInstance();
        // Nulls become a single space so the equals check still works. A null caller and a null
        // stored pauser then match, while "user" against a stored "Invalid Project" does not, and
        // nothing restarts.
        whoRestarted = whoRestarted == null ? " " : whoRestarted;
        String whoPaused = dataManagerInstance.getWhoPaused() == null ? " " : dataManagerInstance.getWhoPaused();
        if (whoPaused.equals(whoRestarted)) {
            // Clearing the pauser lets the next pause record a new source.
            dataManagerInstance.setWhoPaused(null);
            LOGGER.info("restartTimesheetProcessing(): Timer current value -> {} and Timesheet queue size is -> {}",
                dataManagerInstance.getTimer(), dataManagerInstance.getQueue().size());
            // Server time is fetched from the backend here, before the saved record's durationFrom
            // is compared with the current one.
            dataManagerInstance.setServerTime(Query.getServerTime());
            boolean isNeedToCaptureImageInitially = true;
            JSONObject timeSheetRecord = DataManager.getInstance().getTimesheetRecord();
            if (timeSheetRecord != null) {
                String savedDurationFrom =
                    timeSheetRecord.has("durationFrom") ? timeSheetRecord.getString("durationFrom") : null;
                String currentDurationFrom =
                    TimeManagement.calculateDurationFrom(DataManager.getInstance().getServerTime());
                LOGGER.info("restartTimesheetProcessing(): check server time.");
                LOGGER.info("savedDurationFrom:-{} currentDurationFrom:-{}", savedDurationFrom, currentDurationFrom);
                if (savedDurationFrom != null && savedDurationFrom.equalsIgnoreCase(currentDurationFrom)) {
                    isNeedToCaptureImageInitially = false;
                }
            }

            LOGGER.info(dataManagerInstance.getTimesheetRunningStatus());
            // Checking the flag first keeps repeated restarts from starting a second timesheet
            // scheduler.
            if (!dataManagerInstance.getTimesheetRunningStatus()) {
                dataManagerInstance.setTimesheetRunningStatus(true);
                ModifiedScheduler.startTimeSheetScheduler();
            } else {
                LOGGER.info("restartTimesheetProcessing(): timesheet is already running");
            }
        }
    }

    /**
     * Will check project is valid or not, if not then it will pause the time-logging
     *
     */
    public static void checkProjectValidity() {
        LOGGER.debug("Inside checkProjectValidity: ");
        EmployeeDataManager employeeDataManager = EmployeeDataManager.getInstance();
        List<Project> projectList = employeeDataManager.getProjectList();
        // Matches by project name, not by object identity. An empty project list gives no match
        // and counts as invalid, and a null selected project makes the getProjectName call throw.
        Optional<Project> matchingObject = projectList.stream().filter(
                p -> p.getProjectName().equals(employeeDataManager.getSelectedProject().getProjectName()))
            .findFirst();

        if (matchingObject.isEmpty()) {
            LOGGER.error("Project: {}, Not found in ProjectList: {}",
                employeeDataManager.getSelectedProject().getProjectName(), projectList);
            // The selection is cleared before pausing, so the UI has no project or task chosen
            // while capture is stopped.
            employeeDataManager.setSelectedProject(null);
            employeeDataManager.setSelectedTask(null);
            pauseTimesheetProcessing("Invalid Project");
            // The one-hour popup shows the project that is now invalid, so it is closed if it is
            // open.
            if (PopUpView.oneHourPopupVisibility.get()) {
                PopUpView.closeOneHourPopup();
            }
            // Window changes must happen on the JavaFX thread. Any failure there is rethrown as a
            // RuntimeException on that thread.
            Platform.runLater(() -> {
                try {
                    final Kestrel kestrel = new Kestrel();
                    kestrel.getPrimaryStage().setIconified(false); // Used to Open the minimized tool
                    MainTimeLogController.getInstance().forcePauseTool(true);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            PopUpView.errorPopup(AppProperties.getComponentText("TimeLogView.ProjectInvalid.Text"));
        }
    }

}
