/*
 * Checks, without any window, the rules the scheduled jobs rest on. These are: how sign-in data is
 * classified, that another employee's token is refused, how an instant maps to the start of its
 * logging interval, and which pause tag a restart must carry. The backend stub is started once
 * before all tests and stopped after them. The tests set what they need on the shared
 * EmployeeDataManager, DataManager and AppProperties singletons before calling the code under
 * test.
 */
package com.talravo.kestrel;

import com.talravo.kestrel.Controller.TimelogController;
import com.talravo.kestrel.constants.AppConstants;
import com.talravo.kestrel.constants.AppProperties;
import com.talravo.kestrel.models.Employee;
import com.talravo.kestrel.models.Project;
import com.talravo.kestrel.models.Task;
import com.talravo.kestrel.networking.Query;
import com.talravo.kestrel.parsers.EmployeeParser;
import com.talravo.kestrel.schedulers.ModifiedScheduler;
import com.talravo.kestrel.storage.DataManager;
import com.talravo.kestrel.storage.EmployeeDataManager;
import com.talravo.kestrel.utility.TimeManagement;

import java.time.OffsetDateTime;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.BackendStub;

import static com.talravo.kestrel.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The rules the jobs rest on, below the window.
 */
class RulesTest {

    private static BackendStub stub;

    @BeforeAll
    static void start() throws Exception {
        stub = BackendStub.start();
    }

    @AfterAll
    static void stop() throws Exception {
        stub.stop();
    }

    @Test
    void signInTellsActiveInactiveUnknownAndIncompleteEmployeesApart() {
        // An active employee may add tasks, while an inactive one has the add-task button
        // disabled. An unknown e-mail parses to null, and so does the active employee's data once
        // its token field is removed.
        Employee active = EmployeeParser.parseEmployeeData(Query.getEmployeeDetailsByEmail(TestSupport.ACTIVE_EMAIL));
        assertTrue(active.isEmployeeStatus());
        assertFalse(active.isDisableAddTaskButton());
        Employee inactive = EmployeeParser.parseEmployeeData(Query.getEmployeeDetailsByEmail("olav.lund@talravo.localhost"));
        assertFalse(inactive.isEmployeeStatus());
        assertTrue(inactive.isDisableAddTaskButton());
        assertNull(EmployeeParser.parseEmployeeData(Query.getEmployeeDetailsByEmail("nobody@talravo.localhost")));

        JSONObject withoutToken = Query.getEmployeeDetailsByEmail(TestSupport.ACTIVE_EMAIL);
        withoutToken.remove("token");
        assertNull(EmployeeParser.parseEmployeeData(withoutToken));
    }

    @Test
    void anotherEmployeesTokenIsRefused() {
        // Employee id 7 is paired with another employee's token; the refusal shows up as a
        // JSONException when the project answer is parsed.
        EmployeeDataManager.getInstance().setEmployee(
                new Employee(7, "olav-41d2b8", "TLV-007", false, true, false, false, 1, "Anna Berg", false));
        assertThrows(JSONException.class, () -> new Query().getActiveProjectListByEmployeeId(7));
    }

    @Test
    void durationFromIsTheStartOfTheIntervalOnTheDevicesClock() {
        // A 10-minute interval, so each instant maps to the start of its 10-minute slot.
        AppProperties.getInstance().setProperty(AppConstants.LOG_ACTIVITY_TIME_DIFFERENCE_IN_MINUTES, "10");
        TimeZone zone = TimeZone.getDefault();
        // The zone is pinned so the +05:30 offset in the result is fixed, and it is restored in
        // finally for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            long boundary = OffsetDateTime.parse("2026-12-16T10:10:00+05:30").toInstant().toEpochMilli();
            // Worked cases with the boundary at 10:10. Exactly on the boundary gives 10:10:00.000,
            // and 599999 ms later, one millisecond short of ten minutes, still gives 10:10. One
            // millisecond before the boundary falls in the previous slot, 10:00.
            assertEquals("2026-12-16T10:10:00.000+05:30", TimeManagement.calculateDurationFrom(boundary));
            assertEquals("2026-12-16T10:10:00.000+05:30", TimeManagement.calculateDurationFrom(boundary + 599999));
            assertEquals("2026-12-16T10:00:00.000+05:30", TimeManagement.calculateDurationFrom(boundary - 1));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    void onlyARestartWithThePauseTagResumesLogging() throws Exception {
        // 0.05 minutes is a 3-second interval, so an entry can arrive within the 5-second wait.
        AppProperties.getInstance().setProperty(AppConstants.LOG_ACTIVITY_TIME_DIFFERENCE_IN_MINUTES, "0.05");
        EmployeeDataManager employeeData = EmployeeDataManager.getInstance();
        employeeData.setEmployee(EmployeeParser.parseEmployeeData(Query.getEmployeeDetailsByEmail(TestSupport.ACTIVE_EMAIL)));
        employeeData.setSelectedProject(new Project(1, "Website Redesign"));
        employeeData.setSelectedTask(new Task(101, 1, 1, 7, "Landing page layout", false));
        DataManager data = DataManager.getInstance();

        // A pause tagged "Invalid Project" is not lifted by a restart tagged "user". After 1.5 s,
        // the tag is unchanged and the timesheet is still not running.
        TimelogController.pauseTimesheetProcessing("Invalid Project");
        TimelogController.restartTimesheetProcessing("user");
        Thread.sleep(1500);
        assertEquals("Invalid Project", data.getWhoPaused());
        assertFalse(data.getTimesheetRunningStatus());

        // A restart with the same tag as the pause clears the tag and starts the timesheet again.
        TimelogController.restartTimesheetProcessing("Invalid Project");
        waitFor("the restart", data::getTimesheetRunningStatus, 5000);
        assertNull(data.getWhoPaused());
        // An entry must reach the stub before the final pause, which shows the restarted job
        // really logs.
        waitFor("an entry", () -> stub.timesheetEntries().length() > 0, 5000);
        TimelogController.pauseTimesheetProcessing("user");
        // Pausing shuts down the scheduler's executor.
        assertTrue(ModifiedScheduler.getScheduledTemp().isShutdown());
    }
}
