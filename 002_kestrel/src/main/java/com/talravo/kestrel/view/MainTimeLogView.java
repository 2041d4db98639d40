/*
 * Loads main-time-log.fxml once, on the first getInstance call, and keeps the controller
 * FXMLLoader created for it. Every getter returns a control from that controller, and
 * updateTimeLogLabel hands its change to the JavaFX thread.
 */
package com.talravo.kestrel.view;

import com.talravo.kestrel.Controller.MainTimeLogController;
import com.talravo.kestrel.Kestrel;
import com.talravo.kestrel.models.Project;
import com.talravo.kestrel.models.Task;

import java.io.IOException;
import java.io.UncheckedIOException;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

/**
 * The main time-log window, loaded once from its FXML; its controls are reached through the
 * controller that the FXML made.
 */
public class MainTimeLogView {

    private static MainTimeLogView instance;
    private final MainTimeLogController controller;

    private MainTimeLogView() {
        // Resolved relative to Kestrel's package.
        FXMLLoader loader = new FXMLLoader(Kestrel.class.getResource("main-time-log.fxml"));
        try {
            loader.load();
        } catch (IOException e) {
            // The error leaves instance null, so the next getInstance call tries to load again.
            throw new UncheckedIOException(e);
        }
        // The controller instance FXML created, whose @FXML fields the load filled in; null when
        // the FXML names no controller.
        controller = loader.getController();
    }

    public static synchronized MainTimeLogView getInstance() {
        if (instance == null) {
            instance = new MainTimeLogView();
        }
        return instance;
    }

    public void updateTimeLogLabel(String timer) {
        // Works from scheduler threads because the change runs later on the JavaFX thread, so
        // getTimeLogLabel right after may still return the old text.
        Platform.runLater(() -> controller.timeLogLabel.setText(timer));
    }

    public String getTimeLogLabel() {
        return controller.timeLogLabel.getText();
    }

    public ComboBox<Project> getProjectComboBox() {
        return controller.projectCombobox;
    }

    public void setProjectComboBox(ObservableList<Project> projects) {
        // Replaces the whole list, including any FilteredList a SearchComboBoxListener had put in
        // place.
        controller.projectCombobox.setItems(projects);
    }

    public AnchorPane getMainAnchorpane() {
        return controller.mainAnchorpane;
    }

    public Button getPlayPauseButton() {
        return controller.playPauseButton;
    }

    public Label getTimeLog() {
        return controller.timeLogLabel;
    }

    public Label getTrackingLabel() {
        return controller.trackingLabel;
    }

    public ComboBox<Task> getTaskComboBox() {
        return controller.taskCombobox;
    }

    public Label getTaskNameLabel() {
        return controller.taskNameLabel;
    }

    public Label getProjectNameLabel() {
        return controller.projectNameLabel;
    }

    public Button getAddTaskButton() {
        return controller.addTaskButton;
    }
}
