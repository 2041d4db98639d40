/*
 * Helpers shared by the window tests. They start the backend stub and the JavaFX toolkit, open the
 * tool signed in, run code on the JavaFX thread and wait for the result, poll for asynchronous
 * conditions, and act on nodes, dialogs and the settings menu. startStubAndToolkit must run before
 * startTool and before any use of onFx, since both need a started toolkit. The stub, the recorded
 * exit status and the security manager are static and shared by all tests of a class.
 */
package com.talravo.kestrel;

import com.talravo.kestrel.view.MainTimeLogView;

import java.security.Permission;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.DialogPane;
import javafx.scene.control.MenuItem;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import stubs.BackendStub;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Starts the backend stand-in and the JavaFX toolkit for a test class (each runs in a JVM of its
 * own), and acts on the windows as a user would.
 */
final class TestSupport {

    static final String ACTIVE_EMAIL = "anna.berg@talravo.localhost";
    /**
     * -1 until a System.exit is recorded, then the status that was passed to it.
     */
    static final AtomicInteger exitStatus = new AtomicInteger(-1);
    /**
     * Tests replace this when they restart the stub, so read it each time rather than keeping a
     * copy.
     */
    static BackendStub stub;

    private TestSupport() {
    }

    static void startStubAndToolkit() throws Exception {
        stub = BackendStub.start();
        // Platform.startup may only be called once per JVM; it throws if the toolkit is already
        // running.
        Platform.startup(() -> { });
        // Without this, hiding the last window would shut the JavaFX platform down for later
        // tests.
        Platform.setImplicitExit(false);
    }

    /**
     * Starts the tool as App.main does, signed in as the seed's active employee.
     */
    static Stage startTool() throws Exception {
        // Set before Kestrel.start runs, so the start reads this e-mail.
        App.signInEmail = ACTIVE_EMAIL;
        return onFx(() -> {
            Stage stage = new Stage();
            // Kestrel.start needs the JavaFX thread, hence onFx.
            new Kestrel().start(stage);
            return stage;
        });
    }

    /**
     * Records System.exit instead of exiting, until allowExit.
     */
    @SuppressWarnings("removal")
    static void recordExit() {
        // Every permission check passes, so only exits are affected. checkExit records the status
        // and throws, and the SecurityException unwinds the caller instead of ending the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus.set(status);
                throw new SecurityException("exit " + status);
            }
        });
    }

    @SuppressWarnings("removal")
    static void allowExit() {
        // Removes the manager so exits work normally again; tests call this from finally.
        System.setSecurityManager(null);
    }

    /**
     * Queues the callable on the JavaFX thread and blocks for at most 30 s. Its exception comes
     * back wrapped in an ExecutionException, and a timeout throws a TimeoutException. Called on
     * the JavaFX thread itself, it would wait on its own queue until the timeout.
     */
    static <T> T onFx(Callable<T> callable) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(callable.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        return result.get(30, TimeUnit.SECONDS);
    }

    /**
     * Polls every 100 ms and fails the test once the deadline has passed with the condition still
     * false. The condition runs on the test thread.
     */
    static void waitFor(String what, BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            Thread.sleep(100);
        }
    }

    static Node node(String id) {
        // Searches only the main view's pane, so nodes in other windows, such as dialogs, are not
        // found here.
        return MainTimeLogView.getInstance().getMainAnchorpane().lookup("#" + id);
    }

    static void click(Node node) {
        // Fires a synthetic single primary-button click on the JavaFX thread without waiting for
        // it, so callers poll for its effects.
        Platform.runLater(() -> Event.fireEvent(node, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0,
                MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, true, false, false, null)));
    }

    /**
     * The first shown window that the test accepts, or null.
     */
    static Window shownWindow(Predicate<Window> test) {
        try {
            // Runs on the JavaFX thread, and any failure, a timeout included, yields null, so that
            // waitFor simply polls again.
            return onFx(() -> Window.getWindows().stream().filter(window -> window.isShowing() && test.test(window))
                    .findFirst().orElse(null));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Waits for a shown dialog, answers it with the button and returns its message.
     */
    static String answerDialog(ButtonType button) throws Exception {
        Window[] dialog = new Window[1];
        // Assigning inside the condition keeps the found window for use after the wait, which
        // lasts up to 15 s.
        waitFor("a dialog", () -> (dialog[0] = shownWindow(window -> window.getScene().getRoot() instanceof DialogPane)) != null, 15000);
        DialogPane pane = (DialogPane) dialog[0].getScene().getRoot();
        return onFx(() -> {
            // The message is read before the button fires, since the dialog closes on it.
            String message = pane.getContentText();
            ((javafx.scene.control.Button) pane.lookupButton(button)).fire();
            return message;
        });
    }

    /**
     * Opens the settings menu as a click on its label does and picks the item.
     */
    static void chooseSetting(String itemText) throws Exception {
        click(node("settingPopup"));
        MenuItem[] item = new MenuItem[1];
        waitFor("the settings menu", () -> (item[0] = settingItem(itemText)) != null, 5000);
        Platform.runLater(() -> {
            // The menu is hidden first and the item fired after, in one JavaFX task.
            item[0].getParentPopup().hide();
            item[0].fire();
        });
    }

    private static MenuItem settingItem(String itemText) {
        // Null until the context menu is showing with the item, which lets waitFor retry.
        Window menu = shownWindow(window -> window instanceof ContextMenu);
        return menu == null ? null : ((ContextMenu) menu).getItems().stream()
                .filter(menuItem -> itemText.equals(menuItem.getText())).findFirst().orElse(null);
    }
}
