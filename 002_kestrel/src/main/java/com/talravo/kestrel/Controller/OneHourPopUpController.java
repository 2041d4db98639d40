/*
 * Drives the one-hour check-in popup, which asks whether the user is still working on the selected
 * project. When FXML loads the view, initialize sets the bell icon and the project label and wires
 * both buttons. Each button hides the popup window and clears PopUpView.oneHourPopupVisibility.
 * The "not working" button also brings the main window back from its minimized state.
 */
package com.talravo.kestrel.Controller;

import com.talravo.kestrel.Kestrel;
import com.talravo.kestrel.storage.EmployeeDataManager;
import com.talravo.kestrel.view.PopUpView;

import java.net.URL;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class OneHourPopUpController implements Initializable {

    @FXML
    private Label bellIcon;
    @FXML
    private Label projectLabel;
    @FXML
    private Button yesWorkingButton;
    @FXML
    private Button notWorkingButton;


    @Override public void initialize(URL url, ResourceBundle resourceBundle) {
        final Kestrel kestrel = new Kestrel();
        // requireNonNull makes a missing bell image fail here with a NullPointerException, not
        // later inside Image.
        Image image = new Image(
            Objects.requireNonNull(kestrel.getKestrelClass().getResource("images/onehourpopup-bell.png"))
                .toExternalForm());
        ImageView imageView = new ImageView(image);
        bellIcon.setGraphic(imageView);

        // Needs a selected project in EmployeeDataManager; if there is none, the getProjectName
        // call throws a NullPointerException before any button is wired.
        projectLabel.setText("Project: " + EmployeeDataManager.getInstance().getSelectedProject().getProjectName());

        // checkEllipsis gets the bare project name, not the label text with its "Project: "
        // prefix.
        MainTimeLogController.checkEllipsis(projectLabel,EmployeeDataManager.getInstance().getSelectedProject().getProjectName());

        projectLabel.setStyle("-fx-font-weight: bold");

        yesWorkingButton.setOnAction(event -> {
            yesWorkingButton.getScene().getWindow().hide();
            // Clearing the flag marks the popup as closed; TimelogController.checkProjectValidity
            // reads this flag before it calls closeOneHourPopup.
            PopUpView.oneHourPopupVisibility.set(false);
        });

        notWorkingButton.setOnAction(event -> {
            // Un-minimizes the main tool window so the user can act on it.
            kestrel.getPrimaryStage().setIconified(false);
            notWorkingButton.getScene().getWindow().hide();
            PopUpView.oneHourPopupVisibility.set(false);
        });
    }
}
