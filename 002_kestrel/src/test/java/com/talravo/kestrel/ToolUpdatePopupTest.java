/*
 * Checks that an outdated tool version brings up the update popup and that its OK button ends the
 * program with status 1. The test copies the packaged seed with a higher latest version and points
 * the stub at that copy. It then starts the stub and toolkit and runs the version check on the FX
 * thread. It waits for the popup and checks its hyperlink and stored URL, then fires OK and waits
 * for the recorded exit status.
 */
package com.talravo.kestrel;

import com.talravo.kestrel.networking.Query;
import com.talravo.kestrel.view.ToolUpdatePopupView;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.stage.Window;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import static com.talravo.kestrel.TestSupport.onFx;
import static com.talravo.kestrel.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

class ToolUpdatePopupTest {

    private static Window updatePopup() {
        return TestSupport.shownWindow(window -> window.getScene().lookup("#toolVersionHyperlink") != null);
    }

    @Test
    void anOutdatedVersionShowsTheUpdatePopupWhoseOkExitsWithOne() throws Exception {
        JSONObject seed = new JSONObject(new String(
                ToolUpdatePopupTest.class.getResourceAsStream("/seed.json").readAllBytes()));
        // The stub answers OUTDATED_VERSION, with this version and URL, whenever the version sent
        // compares lower, so a high version such as 9.9.9 forces the popup path.
        seed.getJSONObject("latestVersion").put("version", "9.9.9").put("url", "http://localhost:8085/downloads/9.9.9");
        Path seedFile = Files.writeString(Files.createTempFile("seed", ".json"), seed.toString());
        // BackendStub.start lays system properties over its settings, so this must be set before
        // the stub starts.
        System.setProperty("stub.seed", seedFile.toString());
        TestSupport.startStubAndToolkit();

        Platform.runLater(() -> {
            try {
                Query.checkDeviceVersion();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // The window lookup is retried until it is non-null or 10 seconds pass.
        waitFor("the update popup", () -> updatePopup() != null, 10000);
        Window popup = updatePopup();
        assertEquals("9.9.9", onFx(() -> ((Hyperlink) popup.getScene().lookup("#toolVersionHyperlink")).getText()));
        assertEquals("http://localhost:8085/downloads/9.9.9", ToolUpdatePopupView.url);

        // The finally block undoes recordExit even when the wait for the exit fails.
        TestSupport.recordExit();
        try {
            Platform.runLater(() -> ((Button) popup.getScene().lookup("#okButton")).fire());
            waitFor("the exit", () -> TestSupport.exitStatus.get() == 1, 5000);
        } finally {
            TestSupport.allowExit();
        }
    }
}
