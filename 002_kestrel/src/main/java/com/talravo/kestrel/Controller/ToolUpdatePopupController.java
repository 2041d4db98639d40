/*
 * Drives the blocking popup shown when the tool must be updated. The popup shows an error icon, a
 * hyperlink labelled with ToolUpdatePopupView.version that opens ToolUpdatePopupView.url, and an
 * OK button that ends the process. The hyperlink needs setHostServices to have been called first;
 * otherwise a click only prints an error.
 */
package com.talravo.kestrel.Controller;

import com.talravo.kestrel.Kestrel;
import com.talravo.kestrel.view.ToolUpdatePopupView;

import java.net.URL;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.application.HostServices;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class ToolUpdatePopupController implements Initializable {

    @FXML public Hyperlink toolVersionHyperlink;
    @FXML private Label errorIcon;

    @FXML private Button okButton;

    /**
     * Static, so one value serves every controller instance FXML creates; it stays null until
     * setHostServices runs.
     */
    private static HostServices hostServices = null;

    public static void setHostServices(HostServices hostServices) {
        ToolUpdatePopupController.hostServices = hostServices;
    }

    @Override public void initialize(URL url, ResourceBundle resourceBundle) {
        final Kestrel kestrel = new Kestrel();
        Image image = new Image(
            Objects.requireNonNull(kestrel.getKestrelClass().getResource("images/error-icon.png"))
                .toExternalForm());
        ImageView imageView = new ImageView(image);
        errorIcon.setGraphic(imageView);

        // System.exit(1) ends the whole JVM with status 1, so the application cannot carry on past
        // this popup.
        okButton.setOnAction(event -> System.exit(1));

        toolVersionHyperlink.setText(ToolUpdatePopupView.version);
        toolVersionHyperlink.setOnAction(e -> {

            // Without HostServices the link cannot open a browser, so the click only writes to
            // standard error.
            if (hostServices != null) {
                hostServices.showDocument(ToolUpdatePopupView.url);
            } else {
                System.err.println("HostServices is null");
            }
        });

    }
}
