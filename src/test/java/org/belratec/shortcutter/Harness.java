package org.belratec.shortcutter;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.stage.Stage;
import javafx.stage.Window;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.belratec.shortcutter.model.Snippet;

/**
 * Starts the program as Main does, once a test class (surefire gives each class a JVM of its own),
 * in the working directory target/test-run, and drives its window and dialogs.
 */
public class Harness {

    public static Stage stage;

    /** Starts on a new test database that holds the given entities. */
    public static void start(Object... stored) throws Exception {
        Files.deleteIfExists(Paths.get("shortcutter.mv.db"));
        EntityManagerFactory factory = Persistence.createEntityManagerFactory("shortcutter");
        EntityManager entityManager = factory.createEntityManager();
        entityManager.getTransaction().begin();
        for (Object entity : stored) {
            entityManager.persist(entity);
        }
        entityManager.getTransaction().commit();
        factory.close();

        Platform.startup(() -> { });
        Main main = new Main();
        main.init();
        stage = fx(() -> {
            Stage primaryStage = new Stage();
            main.start(primaryStage);
            return primaryStage;
        });
        settle();
    }

    public static Snippet snippet(int priority, String name, String content, String shortcut) {
        Snippet snippet = new Snippet();
        snippet.setPriority(priority);
        snippet.setName(name);
        snippet.setContent(content);
        snippet.setShortcut(shortcut);
        return snippet;
    }

    /** What the database holds now, read through a persistence unit of its own. */
    public static List<?> stored(String jpql) {
        EntityManagerFactory factory = Persistence.createEntityManagerFactory("shortcutter");
        try {
            return factory.createEntityManager().createQuery(jpql).getResultList();
        } finally {
            factory.close();
        }
    }

    public static <T> T fx(Callable<T> callable) throws Exception {
        FutureTask<T> task = new FutureTask<>(callable);
        Platform.runLater(task);
        return task.get(30, TimeUnit.SECONDS);
    }

    /** Lets the work the program queued on the JavaFX thread (hotkey registration, copying) finish. */
    public static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            fx(() -> null);
        }
    }

    @SuppressWarnings("unchecked")
    public static TableView<Snippet> table() {
        return (TableView<Snippet>) stage.getScene().lookup("#shortcutTableView");
    }

    public static List<String> names() throws Exception {
        return fx(() -> table().getItems().stream().map(Snippet::getName).collect(Collectors.toList()));
    }

    public static MenuItem item(String text) throws Exception {
        return fx(() -> ((MenuBar) stage.getScene().lookup(".menu-bar")).getMenus().stream()
                .flatMap(menu -> menu.getItems().stream())
                .filter(menuItem -> text.equals(menuItem.getText()))
                .findFirst().orElseThrow());
    }

    /** Runs a menu item of the main window; a dialog it opens does not block the caller. */
    public static void menu(String text) throws Exception {
        Platform.runLater(item(text)::fire);
    }

    /** Waits for a dialog or alert over the main window. */
    public static DialogPane dialog() throws Exception {
        for (int i = 0; i < 100; i++) {
            DialogPane pane = fx(() -> Window.getWindows().stream()
                    .filter(window -> window != stage && window.getScene().getRoot() instanceof DialogPane)
                    .map(window -> (DialogPane) window.getScene().getRoot())
                    .findFirst().orElse(null));
            if (pane != null) {
                return pane;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog opened");
    }

    /** Clicks the dialog button of the given kind (OK_DONE for "Сохранить" and OK). */
    public static void press(DialogPane pane, ButtonBar.ButtonData data) throws Exception {
        fx(() -> {
            ButtonType type = pane.getButtonTypes().stream()
                    .filter(buttonType -> buttonType.getButtonData() == data).findFirst().orElseThrow();
            ((Button) pane.lookupButton(type)).fire();
            return null;
        });
        settle();
    }

    /** Presses a hotkey on the display and returns what the clipboard then holds ("-" if nothing came). */
    public static String hotkey(String keys) throws Exception {
        fx(() -> {
            ClipboardContent content = new ClipboardContent();
            content.putString("-");
            return Clipboard.getSystemClipboard().setContent(content);
        });
        // the hotkey provider takes new registrations on its own thread, a few times a second
        Thread.sleep(700);
        xdotool("key", keys);
        String copied = "-";
        for (int i = 0; i < 20 && "-".equals(copied); i++) {
            Thread.sleep(100);
            copied = fx(() -> Clipboard.getSystemClipboard().getString());
        }
        return copied;
    }

    /** The table row of the snippet with this name. */
    public static Snippet row(String name) throws Exception {
        return fx(() -> table().getItems().stream().filter(snippet -> name.equals(snippet.getName())).findFirst().orElse(null));
    }

    /** Runs xdotool on the test display, e.g. ("key", "ctrl+shift+a"). */
    public static void xdotool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = "xdotool";
        System.arraycopy(args, 0, command, 1, args.length);
        new ProcessBuilder(command).inheritIO().start().waitFor();
        Thread.sleep(300);
    }
}
