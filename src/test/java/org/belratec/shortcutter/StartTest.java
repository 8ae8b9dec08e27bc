/*
 * Checks start-up: the seeded snippets appear highest priority first, with their summed use counts
 * and working hotkeys. A shortcut with no keys raises one registration alert without stopping the
 * other hotkeys. Two launches in separate JVMs cover the single-instance guard and the program
 * ending when no system tray exists.
 */
package org.belratec.shortcutter;

import static org.belratec.shortcutter.Harness.fx;
import static org.belratec.shortcutter.Harness.names;
import static org.belratec.shortcutter.Harness.snippet;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.scene.control.ButtonBar;
import javafx.scene.control.DialogPane;

import org.belratec.shortcutter.model.Counter;
import org.belratec.shortcutter.model.Snippet;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StartTest {

    @BeforeAll
    static void start() throws Exception {
        Snippet low = snippet(1, "low", "low text", "control + shift + L");
        // Two counters of 1 each, so the low row shows 2.
        low.addCounter(new Counter(low, 1));
        low.addCounter(new Counter(low, 1));
        // a shortcut with no key stroke, as a CSV file may bring, gets the alert and stops no other hotkey
        Harness.start(low, snippet(9, "high", "high text", "control + shift + H"),
                snippet(0, "no keys", "no keys text", ""));
        // The alert is dismissed here so that no test later finds it as its dialog.
        DialogPane alert = Harness.dialog();
        assertTrue(alert.getContentText().startsWith("Ошибка регистрации горячих клавиш"), alert.getContentText());
        Harness.press(alert, ButtonBar.ButtonData.OK_DONE);
    }

    @Test
    void showsStoredSnippetsHighestPriorityFirstWithTheirHotkeys() throws Exception {
        assertEquals("Shortcutter", fx(() -> Harness.stage.getTitle()));
        assertTrue(fx(() -> Harness.stage.isShowing()));
        // Priorities 9, 1 and 0 give this order.
        assertEquals(List.of("high", "low", "no keys"), names());
        assertEquals(2, Harness.row("low").getProperties().getCounter());

        assertEquals("low text", Harness.hotkey("ctrl+shift+l"));
    }

    /** Starts the program in a JVM of its own, in the given working directory. */
    private static Process launch(File directory, String... options) throws Exception {
        String classPath = System.getProperty("java.class.path");
        // The JavaFX jars are picked from the test class path by the openjfx in their paths and
        // put on the module path. The full class path still follows -cp.
        String javafx = Stream.of(classPath.split(File.pathSeparator))
                .filter(entry -> entry.contains("openjfx"))
                .collect(Collectors.joining(File.pathSeparator));
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java"));
        command.addAll(List.of(options));
        command.addAll(List.of("--module-path", javafx, "--add-modules", "javafx.controls,javafx.fxml",
                "-cp", classPath, Main.class.getName()));
        return new ProcessBuilder(command).directory(directory).inheritIO().start();
    }

    @Test
    void secondInstanceShowsTheAlertAndExits() throws Exception {
        // Started in the same working directory, so it meets the lock the running instance holds.
        Process second = launch(new File("."));

        // Waits for the error alert's window and confirms it with Return.
        Harness.xdotool("search", "--sync", "--name", "^Ошибка$", "windowfocus", "--sync", "key", "Return");

        assertTrue(second.waitFor(30, TimeUnit.SECONDS), "the second instance keeps running");
        // The second instance exits with code 0 and leaves the first showing.
        assertEquals(0, second.exitValue());
        assertTrue(fx(() -> Harness.stage.isShowing()));
    }

    @Test
    void withoutATrayClosingTheWindowEndsTheProgram() throws Exception {
        // A directory of its own keeps this launch clear of the running instance's lock.
        File directory = new File("no-tray");
        directory.mkdirs();
        // a headless AWT has no system tray
        Process noTray = launch(directory, "-Djava.awt.headless=true");
        try {
            // "Закрыть", the last item of the "Файл" menu
            Harness.xdotool("search", "--sync", "--all", "--onlyvisible", "--pid", String.valueOf(noTray.pid()),
                    "--name", "^Shortcutter$", "windowfocus", "--sync", "mousemove", "--window", "%1", "20", "12", "click", "1");
            Harness.xdotool("key", "Up", "Return");
            assertTrue(noTray.waitFor(30, TimeUnit.SECONDS), "the program keeps running with no window");
        } finally {
            noTray.destroyForcibly();
        }
    }
}
