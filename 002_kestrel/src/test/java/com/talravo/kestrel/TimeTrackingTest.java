/*
 * Runs one tracking session end to end against the backend stub. It covers logging per interval,
 * pause and resume, task switching, queuing while the backend is down, sync and cache clearing,
 * the one-hour popup, collapsing after inactivity, a forced pause when the tracked project
 * disappears, and logout. The @BeforeAll method sets a 3-second interval before the tool starts,
 * waits for the projects and selects the first one. It also attaches listeners that record any
 * change to the play button made off the JavaFX thread. Each ordered test starts from the state
 * the previous one left: tracking on or off, the stub up or down, and the selected task.
 */
package com.talravo.kestrel;

import com.talravo.kestrel.Controller.MainTimeLogController;
import com.talravo.kestrel.constants.AppConstants;
import com.talravo.kestrel.constants.AppProperties;
import com.talravo.kestrel.models.Project;
import com.talravo.kestrel.models.Task;
import com.talravo.kestrel.schedulers.ModifiedScheduler;
import com.talravo.kestrel.storage.DataManager;
import com.talravo.kestrel.utility.TimeManagement;
import com.talravo.kestrel.view.PopUpView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import stubs.BackendStub;

import static com.talravo.kestrel.TestSupport.answerDialog;
import static com.talravo.kestrel.TestSupport.chooseSetting;
import static com.talravo.kestrel.TestSupport.click;
import static com.talravo.kestrel.TestSupport.node;
import static com.talravo.kestrel.TestSupport.onFx;
import static com.talravo.kestrel.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Tracking time with a 3-second logging interval, against the backend stand-in. The tests build
 * on each other, in order.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TimeTrackingTest {

    private static Stage stage;
    private static ComboBox<Task> tasks;
    private static final DataManager DATA = DataManager.getInstance();
    /**
     * Set by the listeners from start when the play button's tooltip or visibility changes off the
     * JavaFX thread; test 1 requires it to stay false.
     */
    private static final AtomicBoolean playButtonChangedOffFxThread = new AtomicBoolean();

    @BeforeAll
    @SuppressWarnings("unchecked")
    static void start() throws Exception {
        // 0.05 minutes is 3 seconds; it is set before startTool so the tool starts with it.
        AppProperties.getInstance().setProperty(AppConstants.LOG_ACTIVITY_TIME_DIFFERENCE_IN_MINUTES, "0.05");
        TestSupport.startStubAndToolkit();
        stage = TestSupport.startTool();
        ComboBox<Project> projects = (ComboBox<Project>) node("projectCombobox");
        tasks = (ComboBox<Task>) node("taskCombobox");
        waitFor("the projects", () -> projects.getItems().size() == 2, 5000);
        ChangeListener<Object> recordThread = (observable, oldValue, newValue) -> {
            if (!Platform.isFxApplicationThread()) {
                playButtonChangedOffFxThread.set(true);
            }
        };
        onFx(() -> {
            // Selecting the first project loads its tasks; the listeners are added in the same
            // JavaFX call.
            projects.getSelectionModel().select(0);
            Button playPauseButton = (Button) node("playPauseButton");
            playPauseButton.tooltipProperty().addListener(recordThread);
            playPauseButton.visibleProperty().addListener(recordThread);
            return null;
        });
    }

    /**
     * Presses play or pause once the button takes presses again.
     */
    private static void playPause() throws Exception {
        // Waits a little over the 3-second interval so the button takes presses again. The 300 ms
        // afterwards lets the press be handled.
        Thread.sleep(3200);
        onFx(() -> {
            ((Button) node("playPauseButton")).fire();
            return null;
        });
        Thread.sleep(300);
    }

    private static int entries() {
        return TestSupport.stub.timesheetEntries().length();
    }

    private static JSONObject lastEntry() {
        JSONArray entries = TestSupport.stub.timesheetEntries();
        // Assumes at least one entry has arrived; callers wait for one first.
        return entries.getJSONObject(entries.length() - 1);
    }

    private static String label(String id) throws Exception {
        return onFx(() -> ((Label) node(id)).getText());
    }

    /**
     * The cache file holds the queued entries as a JSON array; it is empty after a sync or a cache
     * clear.
     */
    private static String cacheFile() throws Exception {
        return Files.readString(Path.of(DATA.getTimesheetCacheFilePath()));
    }

    @Test
    @Order(1)
    void playLogsEachIntervalPauseStopsAndTaskSwitchIsRecorded() throws Exception {
        // Play; with a 3-second interval, two entries arrive within 10 s.
        playPause();
        waitFor("two entries", () -> entries() >= 2, 10000);
        JSONObject entry = lastEntry();
        assertEquals(7, entry.getInt("employeeId"));
        assertEquals(1, entry.getInt("projectId"));
        assertEquals(101, entry.getLong("taskId"));
        SimpleDateFormat format = new SimpleDateFormat(AppConstants.DATE_FORMAT_YYYY_MM_DD_T_HH_MM_SS);
        // Each entry spans exactly one interval: durationTo is durationFrom plus 3000 ms, so
        // 10:00:03 gives 10:00:06. timeOfLogging falls in the interval that starts at
        // durationFrom.
        long from = format.parse(entry.getString("durationFrom")).getTime();
        assertEquals(TimeManagement.format(from + 3000), entry.getString("durationTo"));
        assertEquals(from, TimeManagement.getIntervalStart(format.parse(entry.getString("timeOfLogging")).getTime()));
        assertEquals("Tracking Time", label("trackingLabel"));

        DATA.setUpdateServerTimeCounter(5);
        waitFor("the timer to count a minute", () -> "00:01".equals(DATA.getTimer()), 11000);

        // Pause; no new entry arrives in 4 s, longer than one interval.
        playPause();
        int paused = entries();
        Thread.sleep(4000);
        assertEquals(paused, entries());
        assertEquals("Tracking Paused", label("trackingLabel"));

        playPause();
        waitFor("entries after resuming", () -> entries() > paused, 5000);

        onFx(() -> {
            // Switching to the second task while tracking, so a following entry carries task 102.
            tasks.getSelectionModel().select(1);
            return null;
        });
        waitFor("an entry for the new task", () -> lastEntry().getLong("taskId") == 102, 5000);
        assertFalse(playButtonChangedOffFxThread.get());
    }

    @Test
    @Order(2)
    void unsentEntriesStayQueuedUntilSyncAndClearCacheEmptiesThem() throws Exception {
        // With the stub stopped, sends fail and the entries stay queued.
        TestSupport.stub.stop();
        waitFor("a queued entry", () -> !DATA.getQueue().isEmpty(), 10000);
        // Pausing stops new entries, so the queue size holds for the comparisons below.
        playPause();
        int queued = DATA.getQueue().size();
        // The cache holds exactly the queued entries, and sync is enabled while any are pending.
        assertEquals(queued, new JSONArray(cacheFile()).length());
        assertFalse(onFx(() -> MainTimeLogController.getInstance().getSyncButton().isDisable()));

        // A fresh stub starts with no entries, so after the sync its count equals the number that
        // was queued.
        TestSupport.stub = BackendStub.start();
        chooseSetting("Sync Time");
        waitFor("the sync", () -> DATA.getQueue().isEmpty(), 10000);
        assertEquals(queued, entries());
        assertEquals("", cacheFile());

        // Queue entries again; Clear Cache then drops them without sending, and the stub is
        // restarted for the later tests.
        TestSupport.stub.stop();
        playPause();
        waitFor("a queued entry", () -> !DATA.getQueue().isEmpty(), 10000);
        playPause();
        chooseSetting("Clear Cache");
        waitFor("the cleared queue", () -> DATA.getQueue().isEmpty(), 5000);
        assertEquals("", cacheFile());
        TestSupport.stub = BackendStub.start();
    }

    private static void waitForOneHourPopupAndPress(String buttonId) throws Exception {
        // Setting the scheduler's count to the popup threshold lets the popup appear without a
        // real hour of tracking.
        ModifiedScheduler.setCount(AppConstants.ONE_HR_ACTIVITY_POPUP_DIFFERENCE);
        DATA.setUpdateServerTimeCounter(5);
        Window[] popup = new Window[1];
        // The popup is recognised by its yesWorkingButton, since its title is the tool title, the
        // same as the main window's.
        waitFor("the one-hour popup", () ->
                (popup[0] = TestSupport.shownWindow(window -> window.getScene().lookup("#yesWorkingButton") != null)) != null, 11000);
        assertTrue(PopUpView.oneHourPopupVisibility.get());
        assertTrue(onFx(() -> ((Label) popup[0].getScene().lookup("#projectLabel")).getText()).contains("Website Redesign"));
        onFx(() -> {
            ((Button) popup[0].getScene().lookup("#" + buttonId)).fire();
            return null;
        });
        // Either button hides the popup and clears the flag before fire returns.
        assertFalse(popup[0].isShowing());
        assertFalse(PopUpView.oneHourPopupVisibility.get());
    }

    @Test
    @Order(3)
    void anHourOfTrackingShowsTheOneHourPopupWhichEitherButtonHides() throws Exception {
        // Resumes tracking, which test 2 left paused.
        playPause();
        waitForOneHourPopupAndPress("yesWorkingButton");
        waitForOneHourPopupAndPress("notWorkingButton");
    }

    @Test
    @Order(4)
    void aMinuteWithoutActivityCollapsesTheWindowAndAClickRestoresIt() throws Exception {
        // Waits up to 70 s without input, more than the minute before the window collapses. The
        // collapsed view shows the project and task labels.
        waitFor("the collapsed window", () -> stage.getHeight() == AppConstants.MINIMIZED_SCENE_HEIGHT, 70000);
        assertTrue(onFx(() -> node("projectNameLabel").isVisible()));
        assertEquals("Review color palette", label("taskNameLabel"));

        // A click on the time label restores the full height.
        click(node("timeLogLabel"));
        waitFor("the restored window", () -> stage.getHeight() == AppConstants.DEFAULT_SCENE_HEIGHT, 5000);
    }

    @Test
    @Order(5)
    void refreshWithoutTheTrackedProjectForcePausesTheTool() throws Exception {
        // With the tracked project removed from the stub, the refresh finds it missing. That shows
        // a dialog, pauses with the Invalid Project tag and stops the scheduler.
        TestSupport.stub.projects().remove(0);
        click(node("projectRefreshButton"));

        assertEquals(AppProperties.getComponentText("TimeLogView.ProjectInvalid.Text"), answerDialog(ButtonType.OK));
        assertEquals("Invalid Project", DATA.getWhoPaused());
        assertTrue(ModifiedScheduler.getScheduledTemp().isShutdown());
        // The view updates later on the JavaFX thread, hence the poll.
        waitFor("the paused view", () -> !MainTimeLogController.isPlaying, 5000);
        assertEquals("Start Tracking", label("trackingLabel"));
    }

    @Test
    @Order(6)
    void logoutSendsTheQueueAndExits() throws Exception {
        // A copy of the last entry with a marked timeOfLogging; its arrival at the stub shows the
        // queue was sent on logout.
        DATA.getQueue().add(new JSONObject(lastEntry().toString()).put(AppConstants.TIME_OF_LOGGING, "before logout"));
        // Logout's System.exit(0) is recorded and turned into an exception instead of ending the
        // test JVM; the finally block restores normal exits.
        TestSupport.recordExit();
        try {
            chooseSetting("Logout");
            assertEquals("Are you sure you want to logout?", answerDialog(ButtonType.YES));
            waitFor("the exit", () -> TestSupport.exitStatus.get() == 0, 10000);
        } finally {
            TestSupport.allowExit();
        }
        // The queue was sent before the exit was reached.
        assertTrue(DATA.getQueue().isEmpty());
        assertTrue(TestSupport.stub.timesheetEntries().toString().contains("before logout"));
    }
}
