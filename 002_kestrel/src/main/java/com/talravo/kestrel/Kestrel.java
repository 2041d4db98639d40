/*
 * Runs the tool's start-up in one fixed order: keep the stage, check the organization and device
 * version, look up the employee by the e-mail App took from the command line, store that employee,
 * set the server time, reload cached timesheet entries, start the preview socket and show the main
 * view. A missing organization, a missing employee or an inactive one shows an error popup, exits
 * JavaFX and returns before any later step runs.
 */
package com.talravo.kestrel;

import com.talravo.kestrel.Controller.MainTimeLogController;
import com.talravo.kestrel.Controller.ToolUpdatePopupController;
import com.talravo.kestrel.constants.AppConstants;
import com.talravo.kestrel.models.Employee;
import com.talravo.kestrel.networking.Query;
import com.talravo.kestrel.networking.ScreenshotPreviewSocket;
import com.talravo.kestrel.parsers.EmployeeParser;
import com.talravo.kestrel.storage.DataManager;
import com.talravo.kestrel.storage.EmployeeDataManager;
import com.talravo.kestrel.utility.FileManagement;
import com.talravo.kestrel.view.MainTimeLogView;
import com.talravo.kestrel.view.PopUpView;

import java.net.UnknownHostException;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The JavaFX application. Controllers make their own instances to reach the primary stage, so
 * the stage is kept in a static field.
 */
public class Kestrel extends Application {

    private static final Logger LOGGER = LogManager.getLogger(Kestrel.class);
    private static Stage primaryStage;

    /**
     * Null until start has run, since only start sets the field.
     */
    public Stage getPrimaryStage() {
        return primaryStage;
    }

    /**
     * The class the images/ resources are found beside.
     */
    public Class<Kestrel> getKestrelClass() {
        return Kestrel.class;
    }

    @Override
    public void start(Stage stage) throws UnknownHostException {
        primaryStage = stage;
        ToolUpdatePopupController.setHostServices(getHostServices());

        if (Query.getOrganizationDetails() == null) {
            exitWithError(App.getErrorBeforeLaunchingTool());
            return;
        }
        Query.checkDeviceVersion();

        Employee employee = EmployeeParser.parseEmployeeData(Query.getEmployeeDetailsByEmail(App.signInEmail));
        if (employee == null) {
            exitWithError(AppConstants.EMPLOYEE_DETAIL_ERROR_MESSAGE);
            return;
        }
        if (!employee.isEmployeeStatus()) {
            exitWithError(AppConstants.EMPLOYEE_STATUS_ERROR_MESSAGE);
            return;
        }
        // Stored before the later steps, since HTTPRequests reads the token for authorized
        // requests from this stored employee.
        EmployeeDataManager.getInstance().setEmployee(employee);
        LOGGER.info("Signed in as {}", employee.getEmployeeName());

        DataManager.getInstance().setServerTime(Query.getServerTime());
        // Runs before the Sync button line below, so cached entries from an earlier run leave that
        // button enabled.
        FileManagement.loadTimesheetCache();
        ScreenshotPreviewSocket.getInstance().run();

        stage.setScene(new Scene(MainTimeLogView.getInstance().getMainAnchorpane()));
        MainTimeLogController.getInstance().getSyncButton().setDisable(DataManager.getInstance().getQueue().isEmpty());
        stage.setTitle(AppConstants.TOOL_TITLE);
        // System.exit also ends non-daemon threads such as the schedulers' executors, which
        // Platform.exit alone would leave running.
        stage.setOnCloseRequest(event -> System.exit(0));
        stage.show();
        // GTK resizes a shown window only when it is given a width too, so each new height (243,
        // 325, 99) sets the width again.
        stage.heightProperty().addListener((observable, oldHeight, newHeight) -> stage.setWidth(stage.getWidth()));
        // Set after the listener is added, so this first height change also reapplies the width.
        stage.setHeight(AppConstants.DEFAULT_SCENE_HEIGHT);
    }

    private static void exitWithError(String message) {
        PopUpView.errorPopup(message);
        Platform.exit();
    }
}
