/*
 * Drives the real main window against the backend stub, with each test building on the state the
 * previous one left. The tests cover sign-in at start, project loading and refresh, task
 * filtering, adding a task and a screenshot-preview push. The @BeforeAll method starts the stub
 * and the toolkit, opens the tool and looks up the two combo boxes once. After that, each test
 * reads or changes the UI on the JavaFX thread through onFx or click, and uses waitFor to poll for
 * work the tool finishes asynchronously. The order annotations fix the run order the tests rely
 * on; for example, test 3 reselects project 0, which test 2 left selected.
 */
package com.talravo.kestrel;

import com.talravo.kestrel.constants.AppConstants;
import com.talravo.kestrel.constants.AppProperties;
import com.talravo.kestrel.models.Employee;
import com.talravo.kestrel.models.Project;
import com.talravo.kestrel.models.Task;
import com.talravo.kestrel.models.TaskCategory;
import com.talravo.kestrel.networking.ScreenshotPreviewSocket;
import com.talravo.kestrel.storage.EmployeeDataManager;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.stream.Collectors;

import javafx.event.Event;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static com.talravo.kestrel.TestSupport.answerDialog;
import static com.talravo.kestrel.TestSupport.click;
import static com.talravo.kestrel.TestSupport.node;
import static com.talravo.kestrel.TestSupport.onFx;
import static com.talravo.kestrel.TestSupport.stub;
import static com.talravo.kestrel.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The main window against the backend stand-in: start, projects, tasks, adding a task and the
 * screenshot preview push. The tests build on each other, in order.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class KestrelWindowTest {

    /**
     * The tool's main window, opened once for the whole class.
     */
    private static Stage stage;
    /**
     * One-element holders filled in start; creating the raw array needs the unchecked suppression.
     */
    @SuppressWarnings("unchecked")
    private static final ComboBox<Project>[] projects = new ComboBox[1];
    @SuppressWarnings("unchecked")
    private static final ComboBox<Task>[] tasks = new ComboBox[1];

    @BeforeAll
    @SuppressWarnings("unchecked")
    static void start() throws Exception {
        TestSupport.startStubAndToolkit();
        stage = TestSupport.startTool();
        // Looked up by fx:id through TestSupport.node, which searches the main view's root pane.
        projects[0] = (ComboBox<Project>) node("projectCombobox");
        tasks[0] = (ComboBox<Task>) node("taskCombobox");
    }

    /**
     * Reads the items' toString values on the JavaFX thread, which owns the combo box's item list.
     */
    private static List<String> names(ComboBox<?> comboBox) throws Exception {
        return onFx(() -> comboBox.getItems().stream().map(Object::toString).collect(Collectors.toList()));
    }

    @Test
    @Order(1)
    void startOpensTheMainWindowForTheSignedInEmployee() throws Exception {
        assertTrue(stage.isShowing());
        assertEquals(AppConstants.TOOL_TITLE, stage.getTitle());
        // The label shows the employee whose e-mail startTool signs in with.
        assertEquals("Anna Berg", onFx(() -> ((Label) node("usernameLabel")).getText()));
    }

    @Test
    @Order(2)
    void projectsLoadAndRefreshReloadsThemKeepingTheSelection() throws Exception {
        // Projects load asynchronously after start, so the test polls until both are listed.
        waitFor("the projects", () -> projects[0].getItems().size() == 2, 5000);
        assertEquals(List.of("Website Redesign", "Payroll Integration"), names(projects[0]));
        onFx(() -> {
            projects[0].getSelectionModel().select(0);
            return null;
        });
        // Renames the second project in the stub's data only; the combo box shows the new name
        // only after the refresh below reloads the list.
        stub.projects().getJSONObject(1).put("projectName", "Payroll Integration 2");

        click(node("projectRefreshButton"));

        // names throws checked exceptions, which a BooleanSupplier cannot, so a failure counts as
        // "not yet" and the poll continues.
        waitFor("the refreshed projects", () -> {
            try {
                return names(projects[0]).contains("Payroll Integration 2");
            } catch (Exception e) {
                return false;
            }
        }, 5000);
        // The refresh must keep the first project selected even though the list was rebuilt.
        assertEquals("Website Redesign", onFx(() -> projects[0].getValue().getProjectName()));
    }

    @Test
    @Order(3)
    void choosingAProjectLoadsItsIncompleteTasksAndTypingFiltersThem() throws Exception {
        // Selecting another project and then project 0 again makes the selection change fire for
        // project 0, which test 2 had already selected, so its tasks load.
        onFx(() -> {
            projects[0].getSelectionModel().select(1);
            projects[0].getSelectionModel().select(0);
            return null;
        });
        // Checked without waiting, so the task list is filled by the time the selection call
        // returns.
        assertEquals(List.of("Landing page layout", "Review color palette"), names(tasks[0]));

        onFx(() -> {
            // The text is set and then a KEY_RELEASED event is fired at the combo box, as a
            // keystroke would. With "REV", only "Review color palette" remains, so the matching
            // ignores case.
            tasks[0].getEditor().setText("REV");
            Event.fireEvent(tasks[0], new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.V, false, false, false, false));
            return null;
        });
        assertEquals(List.of("Review color palette"), names(tasks[0]));

        onFx(() -> {
            // Emptying the editor and releasing backspace brings both tasks back.
            tasks[0].getEditor().setText("");
            Event.fireEvent(tasks[0], new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.BACK_SPACE, false, false, false, false));
            return null;
        });
        assertEquals(2, names(tasks[0]).size());
    }

    /**
     * Fills the name field, presses create, then dismisses the validation dialog with OK and
     * returns its message. The field is looked up from the scene rather than through node.
     */
    private static String createTaskNamed(String name) throws Exception {
        onFx(() -> {
            ((TextField) stage.getScene().lookup("#tasknameTextField")).setText(name);
            return null;
        });
        click(node("createTaskButton"));
        return answerDialog(ButtonType.OK);
    }

    @Test
    @Order(4)
    @SuppressWarnings("unchecked")
    void addTaskChecksTheNameAndSelectsTheCreatedTask() throws Exception {
        // Opens the add-task form; its three categories load asynchronously.
        click(node("addTaskButton"));
        ComboBox<TaskCategory> categories = (ComboBox<TaskCategory>) stage.getScene().lookup("#categoryCombobox");
        waitFor("the categories", () -> categories.getItems().size() == 3, 5000);
        // While the form is open, the window is 325 pixels tall.
        assertEquals(325, stage.getHeight());

        // Three invalid names, each refused with its own message: whitespace only, 101 characters
        // (one over 100), and a name containing '#'.
        assertEquals(AppProperties.getComponentText("AddTaskView.emptyTaskNameNotification.Text"), createTaskNamed("   "));
        assertEquals(AppProperties.getComponentText("AddTaskView.TaskTextMaxLength.Text"), createTaskNamed("a".repeat(101)));
        assertEquals(AppProperties.getComponentText("AddTaskView.TaskContainSpecialCharacter.Text"), createTaskNamed("Fix #12"));

        onFx(() -> {
            ((TextField) stage.getScene().lookup("#tasknameTextField")).setText("Write release notes");
            categories.getSelectionModel().select(1);
            return null;
        });
        // A valid name with category 1 selected; no dialog is expected this time, and the new task
        // becomes the combo box's value.
        click(node("createTaskButton"));

        waitFor("the created task", () -> tasks[0].getValue() != null
                && "Write release notes".equals(tasks[0].getValue().getTaskName()), 5000);
        // After a successful create, the form hides itself and the new task is among the items.
        assertFalse(onFx(() -> node("addTaskHbox").isVisible()));
        assertTrue(names(tasks[0]).contains("Write release notes"));
    }

    @Test
    @Order(5)
    void aPushForThisEmployeeSetsThePreviewFlags() throws Exception {
        // The same Employee instance the push handler updates, so the flags can be polled on it
        // without reloading.
        Employee employee = EmployeeDataManager.getInstance().getEmployee();
        assertFalse(employee.isPreviewScreenshot());
        // Posting this mutation to the stub's GraphQL endpoint triggers a preview-status push for
        // employee 7, the signed-in employee.
        String mutation = new JSONObject().put("query", "mutation { changeScreenshotShowStatus(employeeId: 7, "
                + "screenshotPreviewStatus: true, screenshotThumbnailStatus: true) }").toString();
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(
                        AppProperties.getProperty(AppConstants.BACKEND_SERVER_URL) + AppConstants.GRAPHQL))
                .POST(HttpRequest.BodyPublishers.ofString(mutation)).build(), HttpResponse.BodyHandlers.ofString());

        // The push arrives asynchronously over the socket, hence the poll.
        waitFor("the preview flags", () -> employee.isPreviewScreenshot() && employee.isPreviewScreenshotThumbnail(), 5000);

        // A keep-alive carries no data and changes nothing.
        ScreenshotPreviewSocket.getInstance().onMessage(null, "{\"type\":\"ka\"}");
        assertTrue(employee.isPreviewScreenshot());
    }
}
