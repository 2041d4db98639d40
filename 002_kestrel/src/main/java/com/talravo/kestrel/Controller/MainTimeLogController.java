/*
 * Drives the main time-tracking window: it fills the project and task combo boxes from server
 * queries run on SwingWorker threads, starts and pauses timesheet logging through
 * TimelogController and ModifiedScheduler, offers a small pane for creating tasks, and shrinks the
 * window to a compact summary when no click arrives in time. State is shared through static flags
 * (startFlag, isScreenTimeout, isPlaying, actionLock) and through the EmployeeDataManager,
 * DataManager and MainTimeLogView singletons. The usual order is initialize, then a project
 * selection that loads its tasks and picks the first, then play. Play calls startTimeLogging and
 * starts the timeout timeline; later toggles restart or pause processing. forcePauseTool resets
 * the same state without going through the play button.
 */
package com.talravo.kestrel.Controller;

import com.talravo.kestrel.Kestrel;
import com.talravo.kestrel.constants.AppConstants;
import com.talravo.kestrel.constants.AppProperties;
import com.talravo.kestrel.models.Project;
import com.talravo.kestrel.models.Task;
import com.talravo.kestrel.models.TaskCategory;
import com.talravo.kestrel.networking.ConnectionManagement;
import com.talravo.kestrel.networking.HTTPRequests;
import com.talravo.kestrel.networking.Mutation;
import com.talravo.kestrel.networking.Query;
import com.talravo.kestrel.parsers.TaskParser;
import com.talravo.kestrel.parsers.TaskStringConverter;
import com.talravo.kestrel.schedulers.ModifiedScheduler;
import com.talravo.kestrel.storage.DataManager;
import com.talravo.kestrel.storage.EmployeeDataManager;
import com.talravo.kestrel.utility.SearchComboBoxListener;
import com.talravo.kestrel.view.MainTimeLogView;
import com.talravo.kestrel.view.PopUpView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.animation.KeyFrame;
import javafx.animation.PauseTransition;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Bounds;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.util.Duration;
import javafx.util.StringConverter;

import javax.swing.SwingWorker;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

import static com.talravo.kestrel.constants.AppProperties.getComponentText;
import static com.talravo.kestrel.view.PopUpView.errorPopup;

public class MainTimeLogController implements Initializable {

    final private static Logger LOGGER = LogManager.getLogger(MainTimeLogController.class);

    /**
     * Used here only to find image resources through getKestrelClass and to reach the primary
     * stage for resizing and for placing the settings menu.
     */
    final Kestrel kestrel = new Kestrel();

    @FXML
    public AnchorPane mainAnchorpane;
    @FXML
    public HBox addTaskHbox;
    @FXML
    public HBox projectHbox;
    @FXML
    public ComboBox<Task> taskCombobox;
    @FXML
    public ComboBox<Project> projectCombobox;
    @FXML
    public ComboBox<TaskCategory> categoryCombobox;
    @FXML
    private TextField tasknameTextField;
    @FXML
    public Button playPauseButton;
    @FXML
    public Button projectRefreshButton;
    @FXML
    public Button createTaskButton;
    @FXML
    public Button closeAddTaskPaneButton;
    @FXML
    public Button addTaskButton;
    @FXML
    public Label messageLabel;
    @FXML
    public Label usernameLabel;
    @FXML
    public Label timeLogLabel;
    @FXML
    public Label trackingLabel;
    @FXML
    public Label projectNameLabel;
    @FXML
    public Label taskNameLabel;
    @FXML
    public Label settingPopup;

    /**
     * Shown in place of the play/pause button while a toggle runs; its graphic is the load.png
     * image that initialize attaches.
     */
    @FXML
    public Label loaderGif;

    /**
     * Becomes true once startTimeLogging has started the scheduler. While it is true, playPause
     * restarts processing instead of starting it again, and the combo-box listeners treat a new
     * pick as a switch during tracking. A failed start and forcePauseTool clear it.
     */
    public static AtomicBoolean startFlag = new AtomicBoolean(false);
    /**
     * Gates manageScreenTimeout. Each toggle that passes the lock sets it true; a failed start and
     * forcePauseTool set it back to false.
     */
    public static AtomicBoolean isScreenTimeout = new AtomicBoolean(false);
    /**
     * Flipped at the top of playPause to choose between play and pause, and flipped back when the
     * start fails.
     */
    public static boolean isPlaying = false;
    /**
     * The displayed timer is reset to "00:00" only on the first successful start of this instance.
     * Later starts after forcePauseTool keep the timer text.
     */
    private boolean isTimerInitialized = false;

    private static MainTimeLogController instance;

    /**
     * Creates the shared instance lazily with the no-argument constructor on the first call. The
     * method is synchronized, so two threads racing on that first call still get the same object.
     */
    public static synchronized MainTimeLogController getInstance() {
        if (instance == null) {
            instance = new MainTimeLogController();
        }
        return instance;
    }

    /**
     * These three items make up the settings context menu; their icons and actions are attached in
     * initialize.
     */
    private final MenuItem syncItem = new MenuItem("Sync Time");
    private final MenuItem clearCacheItem = new MenuItem("Clear Cache");
    private final MenuItem logoutItem = new MenuItem("Logout");
    private ContextMenu settingContextMenu = new ContextMenu();


    /**
     * Static reference to this instance's sync item, handed out by getSyncButton. initialize
     * starts it disabled, and its own action disables it again once the timesheet queue is empty.
     */
    static MenuItem cloneSyncItem = null;

    /**
     * True means a toggle may run. playPause sets it false on entry, and a Timer sets it back
     * after 3 s on play or 1 s on pause. A failed start or a thrown toggle reopens it at once.
     * Presses made while it is false return without changing any state.
     */
    private static boolean actionLock = true;


    /**
     * Swaps the button for the loader image and runs the toggle on a background task. The button
     * comes back, on the FX thread, only after playPause returns or throws. After a play, that
     * includes the 3-second sleep.
     */
    @FXML
    public void handlePlayPauseAction() {

        // Runs on the FX thread before the background work begins; the finally block below
        // restores both controls.
        playPauseButton.setVisible(false);
        loaderGif.setVisible(true);

        // The name is fully qualified because the simple name Task already refers to the imported
        // model class.
        javafx.concurrent.Task<Void> loading = new javafx.concurrent.Task<>() {

            @Override
            protected Void call() {
                try {
                    // playPause runs off the FX thread, so each UI change inside it is posted
                    // through Platform.runLater.
                    playPause();
                } finally {
                    Platform.runLater(() -> {
                        playPauseButton.setVisible(true);
                        loaderGif.setVisible(false);
                    });
                }
                return null;
            }
        };

        loading.setOnSucceeded(event -> event.consume());
        // A toggle that threw releases the lock it took, so later presses are not dropped.
        loading.setOnFailed(event -> actionLock = true);
        // Each press starts a new thread. Overlapping presses are filtered by actionLock inside
        // playPause, not here.
        new Thread(loading).start();

    }


    /**
     * Toggles tracking. First press with both flags false: isPlaying becomes true,
     * startTimeLogging sets startFlag and starts the scheduler, the timeout timeline starts, the
     * styles switch to playing, and the call sleeps for 3 s. Second press: isPlaying becomes
     * false, pauseTimesheetProcessing runs, and the lock reopens after 1 s. Third press: startFlag
     * is still true, so restartTimesheetProcessing runs instead of a new start.
     */
    public void playPause() {

        // A press that arrives while the lock is held is dropped, not queued.
        if (!actionLock) {
            LOGGER.debug("---------- actionLock RETURN -----------");
            return;
        } else {
            actionLock = false;
        }

        // Flipped before any work, so the branch below decides between play and pause.
        isPlaying = !isPlaying;
        // Set before the work, so the manageScreenTimeout call at the end restarts the timeline.
        isScreenTimeout.set(true);

        if (isPlaying) {
            // The scheduler was started by an earlier play, so tracking only resumes, with "user"
            // as the reason.
            if (startFlag.get()) {
                TimelogController.restartTimesheetProcessing("user");
            } else {
                // Undoes every flag this call changed, so the next press tries a full start again.
                // startFlag is cleared as well because startTimeLogging sets it before starting
                // the scheduler, and an exception there leaves it set.
                if (!startTimeLogging()) {
                    isPlaying = !isPlaying;
                    startFlag.set(false);
                    isScreenTimeout.set(false);
                    actionLock = true;
                    return;
                }
                // The timeline is built and played only on a first start, when startFlag was
                // false. Restarts reuse the one already stored in timeoutTimeline.
                Platform.runLater(() -> initializeTimeoutTimeline().play());
            }
            // This method runs on a background thread, so the controls change on the FX thread.
            Platform.runLater(() -> {
                playPauseButton.getStyleClass().add("playing");
                playPauseButton.setTooltip(new Tooltip("Pause"));
                mainAnchorpane.getStyleClass().add("playing");
                timeLogLabel.getStyleClass().add("playing");
                trackingLabel.getStyleClass().add("playing");
                trackingLabel.setText("Tracking Time");
            });


            // The lock opens after 3 s. The sleep below keeps the loader image showing for those
            // same 3 s. The timer is cancelled once it has fired, which ends its thread.
            Timer lockTimer = new Timer();
            lockTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    LOGGER.debug("============ actionLock realised =====================");
                    actionLock = true;
                    lockTimer.cancel();
                }
            }, 3000);

            try {
                // The sleep runs on the background task's thread, so the finally block in
                // handlePlayPauseAction restores the button only after it. An interruption is
                // rethrown unchecked, which fails the task and lets its onFailed handler reopen
                // actionLock.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }

        } else {
            // Pauses processing with "user" as the reason; startFlag stays true, so the next play
            // resumes instead of starting anew.
            TimelogController.pauseTimesheetProcessing("user");
            Platform.runLater(() -> {
                playPauseButton.setTooltip(new Tooltip("Play"));
                playPauseButton.getStyleClass().remove("playing");
                mainAnchorpane.getStyleClass().remove("playing");
                timeLogLabel.getStyleClass().remove("playing");
                trackingLabel.getStyleClass().remove("playing");
                trackingLabel.setText("Tracking Paused");
            });

            // The pause path has no sleep, so the button comes back at once, but presses are still
            // dropped for 1 s.
            Timer lockTimer = new Timer();
            lockTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    LOGGER.debug("============ ** actionLock realised ** =====================");
                    actionLock = true;
                    lockTimer.cancel();
                }
            }, 1000);
        }

        // Reached by every toggle except a failed start, with isScreenTimeout true, so the
        // countdown restarts and the full-size layout is restored.
        Platform.runLater(this::manageScreenTimeout);
    }
//    -------------------------------------------- play pause end ------------------------------------------------------


    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {

        // The root is not yet part of a scene while initialize runs, so the click handler is
        // installed on a later FX pulse. After that, any click in the window restarts the screen
        // timeout.
        Platform.runLater(() -> mainAnchorpane.getScene().setOnMouseClicked(event ->
                manageScreenTimeout()));


        // Images come from the application class's resources. requireNonNull makes a missing
        // resource fail at once with a NullPointerException instead of passing on a null URL.
        Image loadingGif = new Image(Objects.requireNonNull(
                kestrel.getKestrelClass().getResource("images/load.png")).toExternalForm());
        ImageView loadingGifView = new ImageView(loadingGif);

        // set image size
        loadingGifView.setFitHeight(25);
        // The loader image is scaled to 25 x 25 so it fits where the play/pause button sits.
        loadingGifView.setFitWidth(25);
        loaderGif.setGraphic(loadingGifView);


        Image userIcon = new Image(Objects.requireNonNull(
                kestrel.getKestrelClass().getResource("images/user.png")).toExternalForm());

        usernameLabel.setGraphic(new ImageView(userIcon));

        // The logged-in employee must already be stored in EmployeeDataManager before this view
        // loads.
        usernameLabel.setText(EmployeeDataManager.getInstance().getEmployee().getEmployeeName());

        // Fills the project list, or the cached project and task lists when offline, before the
        // listeners below are attached.
        initializeProjectList();

        projectCombobox.setOnMouseClicked(mouseEvent -> {
            manageScreenTimeout();

            // A click made while offline disables the box. initializeProjectList enables it again
            // on the next refresh made online.
            if(!ConnectionManagement.checkInternetConnectivity()){
                projectCombobox.setDisable(true);
            }

        });

        // Each non-null project selection loads that project's tasks and enables play, the task
        // box and, depending on the employee flag, the add-task button. A cleared selection (null)
        // changes nothing here.
        projectCombobox.valueProperty().addListener(new ChangeListener<Project>() {
            @Override
            public void changed(ObservableValue<? extends Project> observableValue, Project previousProject, Project selectedProject) {

                if (selectedProject != null) {

                    Tooltip tooltip = new Tooltip(selectedProject.getProjectName());
                    projectCombobox.setTooltip(tooltip);

                    playPauseButton.setDisable(false);
                    fetchTask();
                    taskCombobox.setDisable(false);
                    addTaskButton.setDisable(EmployeeDataManager.getInstance().getEmployee().isDisableAddTaskButton());

                    // isFocused tells a pick the user made in the box apart from a change made in
                    // code, such as a refresh.
                    if (startFlag.get() && projectCombobox.isFocused()) {
                        toggleSuccessMessage("Project & Task switched successfully.");
                    }

                    // fetchTask has just stored the task list for the new project; offline it
                    // keeps the previous list, because initializeTaskList then returns early. When
                    // tracking is on and the list is empty, tracking cannot continue, so both
                    // stored selections are cleared and the tool is paused while the project
                    // selection stays in the box.
                    if (startFlag.get() && EmployeeDataManager.getInstance().getTaskList().isEmpty()) {

                        LOGGER.info("No task found for project: {} & Pausing Timesheet", selectedProject);
                        EmployeeDataManager employeeDataManager = EmployeeDataManager.getInstance();
                        employeeDataManager.setSelectedProject(null);
                        employeeDataManager.setSelectedTask(null);
                        TimelogController.pauseTimesheetProcessing("No_task");
                        forcePauseTool(false);

                        errorPopup(getComponentText("SelectTaskView.SelectProperProject.Text"));
                    }
                }
            }
        });

        // Each cell shows the project name and gets a tooltip only when the name is wider than the
        // list.
        projectCombobox.setCellFactory(param -> new ListCell<>() {

            @Override
            protected void updateItem(Project item, boolean empty) {
                super.updateItem(item, empty);

                if (empty || item == null) {
                    setText(null);
                    setTooltip(null);
                } else {
                    setText(item.getProjectName());
                    // check if the text is truncated by the ListView's width
                    if (isTextTruncated(item.getProjectName(), getFont(), getListView().getWidth())) {
                        // Example: in a list 150 px wide, a name measuring 180 px in the cell font
                        // gets a tooltip; one measuring 120 px does not.
                        setTooltip(new Tooltip(item.getProjectName()));
                    } else {
                        setTooltip(null);
                    }
                    setPrefWidth(150);
                }
            }

        });

        projectRefreshButton.setOnMouseClicked((MouseEvent event) -> {

            LOGGER.info("🔄 User is attempting to refresh projects");

            // The refresh reloads the projects synchronously and then shows the confirmation
            // message.
            refreshProjects(true);


            // The selection is empty here when nothing was picked, or when setProjectInList
            // cleared the items because the selected project is no longer in the list. While
            // tracking, TimelogController.checkProjectValidity handles that case; otherwise the
            // task box is emptied and disabled.
            if (projectCombobox.getSelectionModel().getSelectedItem() == null) {
                if (startFlag.get()) {
                    TimelogController.checkProjectValidity();
                } else {
                    projectCombobox.setPromptText("Select Project");
                    taskCombobox.getItems().clear();
                    taskCombobox.setDisable(true);
                }
            }
        });


        // While tracking, a newly selected task is recorded at once through startTimeLogging. With
        // startFlag already true, that call only updates the stored project and task and does not
        // restart the scheduler.
        taskCombobox.valueProperty().addListener(new ChangeListener<Task>() {

            @Override
            public void changed(ObservableValue<? extends Task> observableValue, Task previousTask, Task selectedTask) {

                if (selectedTask != null) {

                    Tooltip tooltip = new Tooltip(selectedTask.getTaskName());
                    taskCombobox.setTooltip(tooltip);
                    // The caret is moved on a later pulse, so it applies after the combo box has
                    // finished handling the value change, and the end of the name is what shows.
                    Platform.runLater(() -> {
                        taskCombobox.getEditor().positionCaret(selectedTask.getTaskName().length());
                    });

                    if (startFlag.get()) {
                        startTimeLogging();

                        if (taskCombobox.isFocused()) {
                            toggleSuccessMessage("Task switched successfully.");
                        }
                    }

                }

            }
        });

        taskCombobox.setCellFactory(param -> new ListCell<>() {

            @Override
            protected void updateItem(Task item, boolean empty) {
                super.updateItem(item, empty);

                if (empty || item == null) {
                    setText(null);
                    setTooltip(null);
                } else {
                    setText(item.getTaskName());
                    // check if the text is truncated by the ListView's width
                    if (isTextTruncated(item.getTaskName(), getFont(), getListView().getWidth())) {
                        setTooltip(new Tooltip(item.getTaskName()));
                    } else {
                        setTooltip(null);
                    }
                    setPrefWidth(150);
                    // Pressing a cell copies the name of the item held by the selection model at
                    // that moment into the editor, and puts the caret after it.
                    setOnMousePressed(mouseEvent -> {

                        String selectedTask = taskCombobox.getSelectionModel().getSelectedItem().getTaskName();
                        taskCombobox.getEditor().setText(selectedTask);
                        Platform.runLater(() -> {
                            taskCombobox.getEditor().positionCaret(selectedTask.length());
                        });
                    });
                }
            }

        });


        // Builds a new SearchComboBoxListener around the task box on every key release.
        taskCombobox.setOnKeyReleased(keyEvent -> {
            new SearchComboBoxListener<>(taskCombobox);
        });

        // TaskStringConverter translates between Task values and the editor text.
        StringConverter<Task> converter = new TaskStringConverter();
        taskCombobox.setConverter(converter);

        // The static copy lets getSyncButton hand out this instance's sync item.
        cloneSyncItem = syncItem;
        syncItem.setDisable(true);

        Image syncIcon = new Image(Objects.requireNonNull(
                kestrel.getKestrelClass().getResource("images/sync-icon.png")).toExternalForm());
        syncItem.setGraphic(new ImageView(syncIcon));

        Image clearCacheIcon = new Image(Objects.requireNonNull(
                kestrel.getKestrelClass().getResource("images/clear-cache-icon.png")).toExternalForm());
        clearCacheItem.setGraphic(new ImageView(clearCacheIcon));

        Image logoutIcon = new Image(Objects.requireNonNull(
                kestrel.getKestrelClass().getResource("images/logout.png")).toExternalForm());

        ImageView logoutImageView = new ImageView(logoutIcon);
        logoutImageView.setFitHeight(16);
        logoutImageView.setFitWidth(16);

        logoutItem.setGraphic(logoutImageView);

        // Sends the queued timesheet JSON entries through ModifiedScheduler.processTimeSheet. The
        // cast expects DataManager's queue to be a ConcurrentLinkedQueue. The item is disabled
        // only when the queue ends up empty; if entries remain, it stays enabled so the user can
        // try again.
        syncItem.setOnAction(event -> {
            ConcurrentLinkedQueue<JSONObject> queue = (ConcurrentLinkedQueue<JSONObject>) DataManager.getInstance().getQueue();
            ModifiedScheduler.processTimeSheet(queue);
            if (DataManager.getInstance().getQueue().size() == 0) {
                syncItem.setDisable(true);
            }
        });

        clearCacheItem.setOnAction(event -> clearCache());

        // Logout asks for confirmation through a popup first.
        logoutItem.setOnAction(event -> PopUpView.logoutPopup("Are you sure you want to logout?", true));

        settingContextMenu.getItems().addAll(syncItem, clearCacheItem, logoutItem);


        settingPopup.setOnMouseClicked(mouseEvent -> {

            manageScreenTimeout();

            // Compares the enum name text, so only the primary button opens the menu. It appears
            // 213 px right of and 220 px below the stage's top-left corner.
            if (mouseEvent.getButton().toString().equals("PRIMARY")) {
                Stage primaryStage = kestrel.getPrimaryStage();
                double x = primaryStage.getX() + 213;
                double y = primaryStage.getY() + 220;
                settingContextMenu.show(settingPopup, x, y);
            }

        });


        // A filter on KEY_TYPED sees each character before the field does. Enter triggers
        // createTask. Every character other than a letter, digit or space is consumed, Enter
        // included, so typed input stays inside the rule that createTask checks again: "a" goes
        // through, "-" is dropped.
        tasknameTextField.addEventFilter(KeyEvent.KEY_TYPED, event -> {

            manageScreenTimeout();

            String character = event.getCharacter();

            if ("\r".equals(character)) {
                if (createTask()) {
                    updateVisibilityForAddTaskPane(true);
                    toggleSuccessMessage("Task added successfully");
                }
            }

            if (!character.matches("[a-zA-Z0-9 ]")) {
                event.consume();
            }
        });


        // Offline, the button only shows an error. Online, it loads the categories, clears the
        // name field and opens the pane. The 325 px height is set last because
        // updateVisibilityForAddTaskPane resets the height to DEFAULT_SCENE_HEIGHT.
        addTaskButton.setOnMouseClicked(mouseEvent -> {

            manageScreenTimeout();

            if(!ConnectionManagement.checkInternetConnectivity()){
                errorPopup("Please check your internet connection.");
            }
            else{
                initializeCategoryList();
                tasknameTextField.clear();
                updateVisibilityForAddTaskPane(false);
                kestrel.getPrimaryStage().setHeight(325);
            }


        });


        createTaskButton.setOnMouseClicked(mouseEvent -> {

            manageScreenTimeout();

            // Same path as pressing Enter in the name field: the pane closes and the message shows
            // only when creation succeeded.
            if (createTask()) {
                updateVisibilityForAddTaskPane(true);
                toggleSuccessMessage("Task added successfully");
            }

        });

        closeAddTaskPaneButton.setOnMouseClicked(mouseEvent -> {

            manageScreenTimeout();

            // Closes the pane without creating anything and brings the username back.
            updateVisibilityForAddTaskPane(true);
            usernameLabel.setVisible(true);

        });


    }


    /**
     * Offline, it shows the cached project and task lists from EmployeeDataManager and disables
     * the project box. Online, it enables the box again, queries the assigned projects, stores
     * them and shows them. A failed query is logged and reported with a popup.
     */
    public void initializeProjectList() {

        if(!ConnectionManagement.checkInternetConnectivity()){

            LOGGER.info("setting Project List offline");

            errorPopup("Please check your internet connection.");

            Platform.runLater(() -> {
                // The casts expect EmployeeDataManager to hold ArrayList instances.
                setProjectInList((ArrayList<Project>) EmployeeDataManager.getInstance().getProjectList());
                setTasksInList((ArrayList<Task>) EmployeeDataManager.getInstance().getTaskList());
                projectCombobox.setDisable(true);
            });


            return;
        }

        if(projectCombobox != null && projectCombobox.isDisable()){
            projectCombobox.setDisable(false);
        }

        try {
            ArrayList<Project> assignedProjectList = getAssignedProjectList();
            EmployeeDataManager.getInstance().setProjectList(assignedProjectList);

            // The popup does not stop the update: an empty result is still stored and replaces the
            // items in the box.
            if (assignedProjectList == null || assignedProjectList.isEmpty()) {
                errorPopup(AppProperties.getComponentText("SelectProjectView.NoProjectAssign.Text"));
            }
            setProjectInList(assignedProjectList);
        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.error("Error while fetching Project Data 111: {}".concat(e.toString()));
            errorPopup(getComponentText("TimeLogView.UnableToFetchProject.Text"));
        }
    }

    /**
     * The query runs on a SwingWorker thread, but get() blocks the caller until it finishes. An
     * exception thrown by the query arrives wrapped in an ExecutionException. The cast expects the
     * query to return an ArrayList.
     */
    private static ArrayList<Project> getAssignedProjectList() throws InterruptedException, ExecutionException {
        SwingWorker<List<Project>, Void> worker = new SwingWorker<>() {
            @Override
            protected List<Project> doInBackground() {
                return new Query().getActiveProjectListByEmployeeId(EmployeeDataManager.getInstance().getEmployee().getEmployeeId());
            }

            @Override
            protected void done() {
                LOGGER.info("Received Project List");
            }
        };
        worker.execute();

        return (ArrayList<Project>) worker.get();
    }

    /**
     * Replaces the project items. When the previously selected project is not in the new list
     * (contains uses Project's equals), the old items are cleared first so the stale selection
     * goes with them.
     */
    private void setProjectInList(ArrayList<Project> assignedProjectList) {
        LOGGER.info("Inside setProjectInList");
        final ObservableList<Project> projectObservableList = FXCollections.observableArrayList(assignedProjectList);

        try{
            final Project previousSelectedProject = projectCombobox.getSelectionModel().getSelectedItem();
            if (!projectObservableList.contains(previousSelectedProject)) {
                projectCombobox.getItems().clear();
            }
        } catch (Exception e){
            // When reading this controller's combo box throws, the same check runs against the
            // combo box held by MainTimeLogView, and the clear is posted to the FX thread.
            final Project previousSelectedProject = MainTimeLogView.getInstance().getProjectComboBox().getSelectionModel().getSelectedItem();
            if (!projectObservableList.contains(previousSelectedProject)) {
                Platform.runLater(() -> {
                    MainTimeLogView.getInstance().getProjectComboBox().getItems().clear();
                });
            }

        }

        // The items are set on a later FX pulse, after the synchronous clear above. If that fails,
        // the list goes to MainTimeLogView's combo box instead.
        Platform.runLater(() -> {
            try{
                projectCombobox.setItems(projectObservableList);
            } catch (Exception e){
                MainTimeLogView.getInstance().setProjectComboBox(projectObservableList);
            }

        });

    }

//   -------------------------------------task----------------------------------------------------------------------------------------

    public void fetchTask() {
        // The selected project must also be in the stored project list, matched by name with the
        // first match winning. Example: if the box shows "Alpha" but the refreshed list has no
        // project named "Alpha", a popup appears and no tasks are loaded.
        if (projectCombobox.getSelectionModel().getSelectedItem() == null) {
            errorPopup(getComponentText("SelectProjectView.NoProjectAssign.Text"));
            return;
        }
        List<Project> assignedProjectList = EmployeeDataManager.getInstance().getProjectList();

        String projectName = projectCombobox.getSelectionModel().getSelectedItem().getProjectName();

        Optional<Project> matchingObject = assignedProjectList.stream().filter(p -> p.getProjectName().equals(projectName)).findFirst();

        if (matchingObject.isEmpty()) {
            errorPopup(getComponentText("SelectProjectView.SelectProperProject.Text"));
            return;
        }

        try {
            initializeTaskList();
        } catch (Exception e) {
            LOGGER.error("Error while storing selected project -> {}".concat(e.toString()));
            errorPopup(getComponentText("TimeLogView.UnableToFetchTask.Text"));
        }
    }


    /**
     * Offline, it returns without a message, leaving the previous task list both in the box and in
     * EmployeeDataManager.
     */
    public void initializeTaskList() {

        if(!ConnectionManagement.checkInternetConnectivity()){
            return;
        }

        try {
            ArrayList<Task> assignedTaskList = getAssignedTaskList();
            EmployeeDataManager.getInstance().setTaskList(assignedTaskList);
            setTasksInList(assignedTaskList);
        } catch (Exception e) {
            LOGGER.error("Error while fetching Task Data -> {}".concat(e.toString()));
            errorPopup(getComponentText("TimeLogView.UnableToFetchTask.Text"));
            e.printStackTrace();
        }
    }

    /**
     * The worker thread reads the combo box's selected project directly, so a project must be
     * selected, and get() blocks the caller until the query finishes.
     */
    private ArrayList<Task> getAssignedTaskList() throws InterruptedException, ExecutionException {
        SwingWorker<List<Task>, Void> worker = new SwingWorker<>() {
            @Override
            protected List<Task> doInBackground() {
                return new Query().getIncompleteTask(projectCombobox.getSelectionModel().getSelectedItem().getProjectId(), EmployeeDataManager.getInstance().getEmployee().getEmployeeId());
            }

            @Override
            protected void done() {
                LOGGER.info("Received Task List");
            }
        };
        worker.execute();
        return (ArrayList<Task>) worker.get();
    }

    /**
     * Replaces the task items. The first task is selected only when nothing is selected; that
     * fires the task listener, which records the task through startTimeLogging when tracking is
     * on. An empty list shows a "No Task" placeholder.
     */
    private void setTasksInList(ArrayList<Task> assignedTaskList) {
        ObservableList<Task> data = FXCollections.observableArrayList(assignedTaskList);
        taskCombobox.setItems(data);

        if (!assignedTaskList.isEmpty()) {
            if (taskCombobox.getSelectionModel().isEmpty()) {
                taskCombobox.setValue(taskCombobox.getItems().get(0));
            }
        } else {
            taskCombobox.setPlaceholder(new Label("No Task"));
        }
    }

    /**
     * An empty category list is still stored, but the method returns before filling the combo box,
     * so the categories shown before stay in place.
     */
    public void initializeCategoryList() {

        try {
            ArrayList<TaskCategory> taskCategories = getTaskCategoryArrayList();
            EmployeeDataManager.getInstance().setTaskCategoryList(taskCategories);

            if (taskCategories == null || taskCategories.isEmpty()) {
                errorPopup(getComponentText("SelectTaskView.TasksRefreshed.Text"));
                return;
            }

            setCategoryComboBox(taskCategories);

        } catch (Exception e) {
            LOGGER.error("Error while fetching Task Category Data -> {}".concat(e.toString()));
            errorPopup(getComponentText("TimeLogView.UnableToFetchTaskCategory.Text"));
        }
    }

    /**
     * An IOException from the HTTP request reaches the caller as an ExecutionException, which
     * initializeCategoryList catches.
     */
    private static ArrayList<TaskCategory> getTaskCategoryArrayList() throws InterruptedException, ExecutionException {

        SwingWorker<List<TaskCategory>, Void> worker = new SwingWorker<>() {
            @Override
            protected List<TaskCategory> doInBackground() throws IOException {
                return HTTPRequests.getTaskCategories();
            }

            @Override
            protected void done() {
                LOGGER.info("Category List Received");
            }
        };
        worker.execute();
        return (ArrayList<TaskCategory>) worker.get();
    }


    /**
     * Preselects the first category; the caller must pass a non-empty list, because get(0) on an
     * empty list throws.
     */
    public void setCategoryComboBox(ArrayList<TaskCategory> taskCategories) {

        ObservableList<TaskCategory> data = FXCollections.observableArrayList(taskCategories);

        categoryCombobox.setItems(data);

        categoryCombobox.setValue(categoryCombobox.getItems().get(0));

    }

    /**
     * Checks run in this order: the category must match, and the name must be non-empty, at most
     * 100 characters, and made only of letters, digits and spaces. Only then is the server
     * mutation sent. On success, the new task is stored as selected, the task list is reloaded and
     * the new task is picked in the box.
     */
    public boolean createTask() {
        List<TaskCategory> taskCategories = EmployeeDataManager.getInstance().getTaskCategoryList();
        // The category is matched by comparing the selected item's toString with category titles,
        // so a match needs the two to agree. No selection (no categories were fetched) matches none.
        TaskCategory selectedItem = categoryCombobox.getSelectionModel().getSelectedItem();
        String selectedCategory = selectedItem == null ? null : selectedItem.toString();

        Optional<TaskCategory> matchingObject = taskCategories.stream().filter(p -> p.getCategoryTitle().equals(selectedCategory)).findFirst();

        if (matchingObject.isEmpty()) {
            errorPopup(getComponentText("AddTaskView.SelectProperCategory.Text"));
            return false;
        }

        // Trimming turns "   " into "", which fails the empty check; surrounding spaces do not
        // count toward the 100-character limit.
        String taskName = tasknameTextField.getText().trim();

        if (taskName == null || taskName.length() == 0) {
            errorPopup(getComponentText("AddTaskView.emptyTaskNameNotification.Text"));
            return false;
        }

        // tasknname should have max 100 character
        if (taskName.length() > 100) {
            errorPopup(getComponentText("AddTaskView.TaskTextMaxLength.Text"));
            return false;
        }

        // taskname should not have special character
        if (taskName.matches(".*[^a-zA-Z0-9 ].*")) {
            errorPopup(getComponentText("AddTaskView.TaskContainSpecialCharacter.Text"));
            return false;
        }

        // A project is normally selected here, because the project listener is what enables the
        // add-task button.
        JSONObject taskObj = Mutation.addTask(taskName, projectCombobox.getSelectionModel().getSelectedItem().getProjectId(), matchingObject.get().getTaskCategoryId());
        if (taskObj != null) {
            Task createdTask = TaskParser.parseTaskData(taskObj);
            EmployeeDataManager.getInstance().setSelectedTask(createdTask);
            // The list is reloaded from the server so the new task is among the items before it is
            // selected. select finds it through Task's equals. If tracking is on, the selection
            // change goes through the task listener to startTimeLogging.
            initializeTaskList();
            taskCombobox.getSelectionModel().select(createdTask);
            return true;
        }

        LOGGER.error(getComponentText("AddTaskView.TaskCreationError.Text"));
        errorPopup(getComponentText("AddTaskView.TaskCreationError.Text"));
        return false;
    }

    /**
     * synchronized makes concurrent refreshes on this instance run one after another.
     */
    public synchronized void refreshProjects(boolean showRefreshedMessage) {
        initializeProjectList();

        if (showRefreshedMessage) {
            toggleSuccessMessage("Project list refreshed");
        }
    }

    /**
     * true means the normal view; false shows the add-task pane, disables the project row and
     * hides the settings label and the task box. The height is always reset to the default first.
     */
    public void updateVisibilityForAddTaskPane(boolean value) {
        kestrel.getPrimaryStage().setHeight(AppConstants.DEFAULT_SCENE_HEIGHT);
        projectHbox.setDisable(!value);
        settingPopup.setVisible(value);
        taskCombobox.setVisible(value);
        addTaskHbox.setVisible(!value);

        if (!value) {       // addTaskHbox is visible
            messageLabel.setVisible(false);
            usernameLabel.setVisible(false);
        }
    }

    /**
     * The message replaces the username for 10 s. When the delay ends, the username comes back
     * only if the add-task pane is closed at that moment.
     */
    public void toggleSuccessMessage(String message) {
        usernameLabel.setVisible(false);
        messageLabel.setVisible(true);
        messageLabel.setText(message);

        Image tickIcon = new Image(Objects.requireNonNull(
                kestrel.getKestrelClass().getResource("images/tick-icon.png")).toExternalForm());

        messageLabel.setGraphic(new ImageView(tickIcon));
        messageLabel.setContentDisplay(ContentDisplay.RIGHT);

        PauseTransition delay = new PauseTransition(Duration.seconds(10));
        delay.setOnFinished(event -> {
            if (!addTaskHbox.isVisible()) {
                usernameLabel.setVisible(true);
            }
            messageLabel.setVisible(false);
        });
        delay.play();
    }

    /**
     * Checks the selected task against the stored list by name and records the project and task in
     * EmployeeDataManager. The first call with startFlag false also marks the timesheet as running
     * and starts the scheduler. Later calls only update the selection, which is how the task
     * listener switches tasks during tracking. Every failure shows a popup and returns false.
     */
    public boolean startTimeLogging() {
        if (taskCombobox.getSelectionModel().getSelectedItem() == null) {
            errorPopup(getComponentText("SelectTaskView.SelectProperProject.Text"));
            return false;
        }

        List<Task> listOfTask = EmployeeDataManager.getInstance().getTaskList();
        String taskName = taskCombobox.getSelectionModel().getSelectedItem().getTaskName();
        // The first stored task with the same name wins, and that stored object is what gets
        // recorded, not the combo box's item.
        Optional<Task> matchingObject = listOfTask.stream().filter(p -> p.getTaskName().equals(taskName)).findFirst();
        if (matchingObject.isEmpty()) {
            errorPopup(getComponentText("SelectTaskView.SelectProperProject.Text"));
            return false;
        }
        try {
            Project selectedProject = projectCombobox.getSelectionModel().getSelectedItem();
            EmployeeDataManager.getInstance().setSelectedProject(selectedProject);
            Task task = matchingObject.get();
            EmployeeDataManager.getInstance().setSelectedTask(task);

            LOGGER.info("Selected Project:{} & Selected Task {}", selectedProject, task);

            if (!startFlag.get()) {

                startFlag.set(true);

                DataManager.getInstance().setTimesheetRunningStatus(true);

                ModifiedScheduler.startTimeSheetScheduler();
                if (!this.isTimerInitialized) {
                    this.isTimerInitialized = true;
                    DataManager.getInstance().setTimer("00:00");
                }
            }
            return true;
        } catch (Exception e) {
            LOGGER.error("Error in startTimeLogging(): ", e);
            errorPopup(getComponentText("TimeLogView.UnableToStartTime.Text"));
            return false;
        }
    }

    /**
     * Reads the timer text from the MainTimeLogView singleton, not from this controller's label.
     */
    public String getScreenTimerText() {
        return MainTimeLogView.getInstance().getTimeLogLabel();
    }


    /**
     * Empties the in-memory timesheet queue, then truncates the cache file to zero length, because
     * opening a PrintWriter on a path truncates it. A path that cannot be opened or created raises
     * FileNotFoundException, which is reported with a popup.
     */
    public void clearCache() {
        try {

            LOGGER.info("Inside clearCache(), queue size before clearing: {}", DataManager.getInstance().getQueue().size());
            DataManager.getInstance().getQueue().clear();
            new PrintWriter(DataManager.getInstance().getTimesheetCacheFilePath()).close();
            toggleSuccessMessage("Cache cleared successfully!!");

        } catch (FileNotFoundException e) {
            errorPopup(getComponentText("TimeLogView.CacheClearedIssue.Text"));
            e.printStackTrace();
        }
    }


    // ----------------------------------- code start for screen timeout -------------------------------------------
    private static Timeline timeoutTimeline;

    /**
     * One keyframe at TIMEOUT_SECONDS with a single cycle, so the timeline fires once per play and
     * resetTimeout has to restart it. It is stored statically so that manageScreenTimeout and
     * forcePauseTool can reach it.
     */
    private Timeline initializeTimeoutTimeline() {

        // Initialize the Timeline for timeout
        timeoutTimeline = new Timeline(
                new KeyFrame(Duration.seconds(AppConstants.TIMEOUT_SECONDS), event -> handleTimeout(mainAnchorpane))
        );

        return timeoutTimeline;
    }

    /**
     * Called on clicks and after toggles. When isScreenTimeout is true, it restarts the countdown,
     * brings the window back from the compact height (325 px if the add-task pane is open, the
     * default otherwise) and swaps the name labels for the tracking label. It relies on
     * timeoutTimeline having been created by a first successful start.
     */
    private void manageScreenTimeout() {
        mainAnchorpane.setCursor(Cursor.DEFAULT);

        if (isScreenTimeout.get()) {

            resetTimeout(timeoutTimeline);

            if (addTaskHbox.isVisible()) {
                adjustSceneSize(mainAnchorpane, 325);
            } else {
                // Restore the size
                adjustSceneSize(mainAnchorpane, AppConstants.DEFAULT_SCENE_HEIGHT);
            }

            // Change the size of UI elements
            trackingLabel.setVisible(true);
            projectNameLabel.setVisible(false);
            taskNameLabel.setVisible(false);
        }
    }

    /**
     * Runs when the countdown ends without a click. While the window is minimized it does nothing,
     * and because the timeline does not repeat, the window only shrinks after a later reset.
     * Otherwise it closes the add-task pane, shrinks to MINIMIZED_SCENE_HEIGHT, shows the selected
     * project and task names, and closes any open popups. The selected project and task must both
     * be non-null.
     */
    private void handleTimeout(AnchorPane root) {
        LOGGER.debug("User did not click within 60 seconds.");
        if (kestrel.getPrimaryStage().isIconified()) {
            return;
        }

        // Shrink the tool size on timeout
        updateVisibilityForAddTaskPane(true);
        usernameLabel.setVisible(true);
        adjustSceneSize(root, AppConstants.MINIMIZED_SCENE_HEIGHT);

        // Change the size of UI element, Hide the tracking time button, bring up the project and task name labels.
        trackingLabel.setVisible(false);

        projectNameLabel.setText(EmployeeDataManager.getInstance().getSelectedProject().getProjectName());
        checkEllipsis(projectNameLabel, EmployeeDataManager.getInstance().getSelectedProject().getProjectName());
        projectNameLabel.setVisible(true);

        taskNameLabel.setText(EmployeeDataManager.getInstance().getSelectedTask().getTaskName());
        checkEllipsis(taskNameLabel, EmployeeDataManager.getInstance().getSelectedTask().getTaskName());
        taskNameLabel.setVisible(true);

        projectCombobox.hide();
        taskCombobox.hide();
        categoryCombobox.hide();
        settingContextMenu.hide();


        // The hand cursor marks the compact view; the next click goes through manageScreenTimeout,
        // which sets the cursor back to the default.
        root.setCursor(Cursor.HAND);
    }

    /**
     * stop followed by play restarts the countdown from zero; play alone on a running timeline
     * would leave its position unchanged.
     */
    private void resetTimeout(Timeline timeline) {
        timeline.stop();
        timeline.play();
    }

    /**
     * Sets the height of the window that holds the root, so the root must already be attached to a
     * shown scene.
     */
    private void adjustSceneSize(AnchorPane root, double height) {
        root.getScene().getWindow().setHeight(height);
    }

    /**
     * Clears the old tooltip first, so a name that now fits loses the tooltip left from a longer
     * one.
     */
    public static void checkEllipsis(Label label, String texto) {
        label.setTooltip(null);
        label.setText(texto);

        if (addNecessaryTooltip(label.getFont(), label)) {
            Tooltip tp = new Tooltip(texto);
            label.setTooltip(tp);
        }
    }

    /**
     * Measures the drawn width of the text by intersecting it with its own bounding rectangle and
     * compares that with the label's pref width. Example: text 135 px wide on a label with pref
     * width 120 gives true. A label whose pref width was never set reports USE_COMPUTED_SIZE (-1),
     * so any visible text gives true.
     */
    public static boolean addNecessaryTooltip(Font font, Label label) {
        Text text = new Text(label.getText());
        text.setFont(font);

        Bounds tb = text.getBoundsInLocal();
        Rectangle stencil = new Rectangle(tb.getMinX(), tb.getMinY(), tb.getWidth(), tb.getHeight());
        Shape intersection = Shape.intersect(text, stencil);
        Bounds ib = intersection.getBoundsInLocal();
        return ib.getWidth() > label.getPrefWidth();
    }

    // ------------------------------ code end for screen timeout -----------------------------------


    // to check weather the text in project and task combobox is truncated or not
    public static boolean isTextTruncated(String text, Font font, double maxWidth) {
        // Compares the raw text width in the given font with maxWidth; cell padding is not
        // counted. Example: text 151 px wide against 150 gives true.
        Text textNode = new Text(text);
        textNode.setFont(font);
        double textWidth = textNode.getBoundsInLocal().getWidth();
        return textWidth > maxWidth;
    }


    /**
     * Resets the play state directly, without playPause or actionLock. The caller pauses timesheet
     * processing itself, as the project listener does first. With isPlaying and startFlag false,
     * the next press runs a full startTimeLogging again. The controls are reached through
     * MainTimeLogView, and timeoutTimeline must already exist.
     */
    public void forcePauseTool(boolean clearProjectSelection) {


        LOGGER.info("⏸️ Pausing tool forcefully");

        isPlaying = false;
        startFlag.set(false);
        timeoutTimeline.stop();
        isScreenTimeout.set(false);

        MainTimeLogView mainTimeLogView = MainTimeLogView.getInstance();


        mainTimeLogView.getMainAnchorpane().getStyleClass().remove("playing");
        mainTimeLogView.getPlayPauseButton().getStyleClass().remove("playing");
        mainTimeLogView.getPlayPauseButton().setTooltip(new Tooltip("Play"));
        mainTimeLogView.getTimeLog().getStyleClass().remove("playing");
        mainTimeLogView.getTrackingLabel().getStyleClass().remove("playing");
        mainTimeLogView.getTrackingLabel().setText("Start Tracking");
        mainTimeLogView.getTrackingLabel().setVisible(true);
        // The task items are always cleared, whether or not the project selection is kept.
        mainTimeLogView.getTaskComboBox().getItems().clear();
        mainTimeLogView.getTaskComboBox().setVisible(true);
        mainTimeLogView.getTaskNameLabel().setVisible(false);
        mainTimeLogView.getProjectNameLabel().setVisible(false);

        if (clearProjectSelection) {
            mainTimeLogView.getProjectComboBox().getSelectionModel().clearSelection();
            Platform.runLater(() -> {
                mainTimeLogView.getProjectComboBox().setPromptText("Select Project");
            });
            // With no project selected, task selection and task creation are disabled until a
            // project is picked again.
            mainTimeLogView.getAddTaskButton().setDisable(true);
            mainTimeLogView.getTaskComboBox().setDisable(true);
        }


        LOGGER.info("⏸️ Paused tool successfully");
        // Restores the default height in case the compact timeout view was showing.
        adjustSceneSize(MainTimeLogView.getInstance().getMainAnchorpane(), AppConstants.DEFAULT_SCENE_HEIGHT);


    }

    /**
     * Returns the static sync item, which is null until initialize has run.
     */
    public MenuItem getSyncButton() {
        return cloneSyncItem;
    }
}
