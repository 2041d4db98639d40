/*
 * Shows the tool's error, logout-confirmation and one-hour popups as JavaFX dialogs and windows.
 * errorPopup and oneHourPopup hand their work to onFxThread, so any thread may call them.
 * logoutPopup calls showAndWait directly, so it must be called on the JavaFX thread. The one-hour
 * popup's stage is kept in a static field, and its shown state is mirrored in an atomic flag that
 * other threads read. closeOneHourPopup hides the stored stage, so oneHourPopup must have run
 * before it.
 */
package com.talravo.kestrel.view;

import com.talravo.kestrel.Controller.TimelogController;
import com.talravo.kestrel.Kestrel;
import com.talravo.kestrel.constants.AppConstants;
import com.talravo.kestrel.networking.ScreenshotPreviewSocket;
import com.talravo.kestrel.schedulers.ModifiedScheduler;
import com.talravo.kestrel.storage.DataManager;

import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

/**
 * The tool's popups; each is shown on the JavaFX thread, whichever thread asks for it.
 */
public class PopUpView extends ToolUpdatePopupView {

    private static final Logger LOGGER = LogManager.getLogger(PopUpView.class);
    /**
     * True from the moment a one-hour popup is shown until closeOneHourPopup runs; it is atomic
     * because threads other than the JavaFX one read it, as the tests do.
     */
    public static final AtomicBoolean oneHourPopupVisibility = new AtomicBoolean(false);
    /**
     * The one-hour popup last shown, or null before the first is opened; it is only read and
     * written on the JavaFX thread.
     */
    private static Stage oneHourPopupStage;

    private PopUpView() {
    }

    /**
     * Runs the task at once when already on the JavaFX thread; otherwise it queues the task with
     * Platform.runLater, so the call returns before the task has run.
     */
    private static void onFxThread(Runnable runnable) {
        if (Platform.isFxApplicationThread()) {
            runnable.run();
        } else {
            Platform.runLater(runnable);
        }
    }

    public static void errorPopup(String message) {
        // The message is logged before the dialog is queued, so it is recorded whether or not the
        // dialog is ever shown.
        LOGGER.error("errorPopup: {}", message);
        onFxThread(() -> {
            Alert alert = new Alert(Alert.AlertType.ERROR, message, ButtonType.OK);
            alert.setTitle(AppConstants.TOOL_TITLE);
            alert.setHeaderText(null);
            // Blocks only the JavaFX thread until OK is pressed; a caller on another thread has
            // already returned.
            alert.showAndWait();
        });
    }

    /**
     * Asks to confirm; on yes, tracking stops, the queued entries are sent, the preview socket
     * closes and, with exitTool, the tool exits.
     */
    public static void logoutPopup(String message, boolean exitTool) {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION, message, ButtonType.YES, ButtonType.NO);
        alert.setTitle(AppConstants.TOOL_TITLE);
        alert.setHeaderText(null);
        // Closing the dialog without pressing a button gives an empty result, which counts as NO.
        if (alert.showAndWait().orElse(ButtonType.NO) == ButtonType.YES) {
            LOGGER.info("logoutPopup(): logging out");
            // The order is: pause tracking with the Logout tag, send what is queued, then close
            // the preview socket. TimeTrackingTest checks that the queue is empty once the exit is
            // reached.
            TimelogController.pauseTimesheetProcessing("Logout");
            ModifiedScheduler.processTimeSheet((ConcurrentLinkedQueue<JSONObject>) DataManager.getInstance().getQueue());
            ScreenshotPreviewSocket.getInstance().close("Logout");
            if (exitTool) {
                System.exit(0);
            }
        }
    }

    /**
     * Opens the one-hour popup, which names the tracked project.
     */
    public static void oneHourPopup() {
        onFxThread(() -> {
            try {
                // A new stage with freshly loaded FXML is built on each call.
                Stage stage = new Stage();
                stage.setScene(new Scene(FXMLLoader.load(Kestrel.class.getResource("one-hour-popup.fxml"))));
                stage.setTitle(AppConstants.TOOL_TITLE);
                stage.setAlwaysOnTop(true);
                // A popup still showing is hidden before the new one takes its place in the field,
                // so at most one stays on screen.
                if (oneHourPopupStage != null) {
                    oneHourPopupStage.hide();
                }
                oneHourPopupStage = stage;
                stage.show();
                // The flag is set only after show; a failed FXML load leaves the flag and the
                // stored stage as they were.
                oneHourPopupVisibility.set(true);
            } catch (IOException e) {
                LOGGER.error("Unable to open the one-hour popup: ", e);
            }
        });
    }

    public static void closeOneHourPopup() {
        // The flag is cleared at once on the calling thread, while the hide itself may run later
        // on the JavaFX thread.
        oneHourPopupVisibility.set(false);
        onFxThread(() -> oneHourPopupStage.hide());
    }
}
