package com.talravo.kestrel.view;

import com.talravo.kestrel.Kestrel;
import com.talravo.kestrel.constants.AppConstants;

import java.io.IOException;
import java.io.UncheckedIOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * The popup that asks for an update when the backend reports this version as outdated. It holds
 * the download url and the latest version that ToolUpdatePopupController shows; PopUpView
 * inherits both, so Query sets them under that name.
 */
public class ToolUpdatePopupView {

    public static String url;
    public static String version;

    /**
     * Shows the popup and waits; closing it exits like its OK button.
     */
    public static void toolUpdatePopup() {
        Stage stage = new Stage();
        try {
            stage.setScene(new Scene(FXMLLoader.load(Kestrel.class.getResource("tool-update.fxml"))));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        stage.setTitle(AppConstants.TOOL_TITLE);
        stage.setResizable(false);
        stage.setOnCloseRequest(event -> System.exit(1));
        stage.showAndWait();
    }
}
