/*
 * End-to-end tests that drive the running program through Harness and xdotool on a real display.
 * They cover CSV export and import through the native file chooser, the pause toggle shared by the
 * menu bar and the tray, and hiding, showing and exiting through the tray. The methods run in
 * declared order on one program instance and database, so each starts from the state the previous
 * one left: the second edits the plain snippet the first re-imported, and the third ends the
 * program. Tray clicks are simulated by calling the AWT listeners directly on the event thread.
 */
package org.belratec.shortcutter;

import static javafx.scene.control.ButtonBar.ButtonData.OK_DONE;
import static org.belratec.shortcutter.Harness.dialog;
import static org.belratec.shortcutter.Harness.fx;
import static org.belratec.shortcutter.Harness.hotkey;
import static org.belratec.shortcutter.Harness.menu;
import static org.belratec.shortcutter.Harness.names;
import static org.belratec.shortcutter.Harness.press;
import static org.belratec.shortcutter.Harness.row;
import static org.belratec.shortcutter.Harness.settle;
import static org.belratec.shortcutter.Harness.snippet;
import static org.belratec.shortcutter.Harness.stored;
import static org.belratec.shortcutter.Harness.table;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.CheckboxMenuItem;
import java.awt.EventQueue;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.List;

import javafx.scene.control.CheckMenuItem;
import javafx.stage.WindowEvent;

import org.belratec.shortcutter.model.Snippet;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Needs a system tray on the display, as .ci/run starts it. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FileAndTrayTest {

    /**
     * multi, with priority 2, holds a comma, quotes and a blank line, all of which the CSV export
     * must escape. plain has priority 1.
     */
    @BeforeAll
    static void start() throws Exception {
        Harness.start(snippet(2, "multi", "first, \"quoted\"\n\nsecond", "control + shift + M"),
                snippet(1, "plain", "plain text", "control + shift + N"));
    }

    /**
     * Answers the file chooser that the menu item opened with this path. With no window manager the
     * chooser (the untitled window among the program's) gets the keyboard only when asked.
     */
    private static void choose(File file) throws Exception {
        // Stays empty until a window qualifies; the loop polls up to 50 times, 200 ms apart, so it
        // waits about ten seconds in all.
        String chooser = "";
        for (int i = 0; i < 50 && chooser.isEmpty(); i++) {
            Thread.sleep(200);
            // Lists the visible top-level windows of Java processes. Each id is then asked for its
            // title, and an empty title marks the chooser.
            Process search = new ProcessBuilder("xdotool", "search", "--onlyvisible", "--maxdepth", "1", "--class", "java").start();
            for (String window : new String(search.getInputStream().readAllBytes()).split("\n")) {
                Process name = new ProcessBuilder("xdotool", "getwindowname", window).start();
                // Empty output splits into one empty string, which the isEmpty check skips. If
                // several windows qualify, the last one listed wins.
                if (!window.isEmpty() && new String(name.getInputStream().readAllBytes()).isBlank()) {
                    chooser = window;
                }
            }
        }
        // ctrl+l gives the chooser a typed location entry, so the absolute path can be entered key
        // by key, 30 ms apart.
        Harness.xdotool("windowfocus", "--sync", chooser, "key", "ctrl+l", "type", "--delay", "30", file.getAbsolutePath());
        // Gives the chooser time to take the whole typed path before Return confirms it.
        Thread.sleep(1000);
        Harness.xdotool("key", "Return");
        settle();
    }

    /**
     * Tray popup items by position. The tests rely on 0 showing the window, 1 being the pause
     * checkbox and 3 exiting.
     */
    private static MenuItem trayItem(int index) {
        PopupMenu popup = SystemTray.getSystemTray().getTrayIcons()[0].getPopupMenu();
        return popup.getItem(index);
    }

    /** What a click on a tray menu item or the icon does: its listeners run on the AWT thread. */
    private static void click(Object source, ActionListener[] listeners) throws Exception {
        // invokeAndWait returns only after every listener has run, so the caller's assertions see
        // their effect.
        EventQueue.invokeAndWait(() -> {
            for (ActionListener listener : listeners) {
                listener.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, ""));
            }
        });
    }

    private static boolean showing() throws Exception {
        // The hide or show the listeners queued on the JavaFX thread must run before isShowing is
        // read.
        settle();
        return fx(() -> Harness.stage.isShowing());
    }

    @Test
    @Order(1)
    void exportWritesEverySnippetAndImportReadsItBack() throws Exception {
        // The file is resolved against the working directory and deleted first, so content left by
        // an earlier run cannot satisfy the assertion.
        File file = new File("export.csv");
        Files.deleteIfExists(file.toPath());
        menu("Экспорт");
        choose(file);
        // Every field is quoted, inner quotes are doubled and the newlines stay inside the quoted
        // field. Rows come highest priority first: multi (2), then plain (1).
        assertEquals("\"2\",\"multi\",\"first, \"\"quoted\"\"\n\nsecond\",\"control + shift + M\"\n"
                + "\"1\",\"plain\",\"plain text\",\"control + shift + N\"\n", Files.readString(file.toPath()));

        // Selecting every row and deleting it empties the database, so the import below has to
        // recreate both snippets.
        fx(() -> {
            table().getSelectionModel().selectAll();
            return null;
        });
        menu("Удалить");
        press(dialog(), OK_DONE);
        assertEquals(0, stored("SELECT s FROM Snippet s").size());

        menu("Импорт");
        choose(file);
        // The re-imported rows come back in the same priority order, with the multi-line content
        // intact.
        assertEquals(List.of("multi", "plain"), names());
        assertEquals("first, \"quoted\"\n\nsecond", row("multi").getContent());
        assertEquals(2, stored("SELECT s FROM Snippet s").size());
        // Import also registers the hotkeys of the new snippets.
        assertEquals("plain text", hotkey("ctrl+shift+n"));

        // A header row puts the text priority where a number belongs. Parsing it fails, and the
        // alert shows that NumberFormatException message, which the test then dismisses.
        Files.writeString(file.toPath(), "priority,name,content,shortcut\n");
        menu("Импорт");
        choose(file);
        assertEquals("For input string: \"priority\"", dialog().getContentText());
        press(dialog(), OK_DONE);
    }

    @Test
    @Order(2)
    void pauseInTheFileMenuOrTheTrayDropsTheHotkeysAndUntickingBringsThemBack() throws Exception {
        // The tray checkbox must mirror the menu bar's pause item.
        CheckboxMenuItem trayPause = (CheckboxMenuItem) trayItem(1);
        CheckMenuItem pause = (CheckMenuItem) Harness.item("Приостановить");
        fx(() -> {
            // fire on a CheckMenuItem runs its action without ticking it, so the tick is set
            // first, as a real click would.
            pause.setSelected(true);
            pause.fire();
            return null;
        });
        assertTrue(trayPause.getState());
        // The dash means the clipboard stayed as preset, so the hotkey is no longer registered.
        assertEquals("-", hotkey("ctrl+shift+n"));
        // an edit saved while paused leaves the hotkeys dropped
        Snippet plain = row("plain");
        // Only plain is selected, so the edit action opens its dialog.
        fx(() -> {
            table().getSelectionModel().clearSelection();
            table().getSelectionModel().select(plain);
            return null;
        });
        menu("Изменить");
        // Saves the dialog unchanged; the save must not re-register hotkeys while paused.
        press(dialog(), OK_DONE);
        assertEquals("-", hotkey("ctrl+shift+n"));

        // setState alone fires no event, so a DESELECTED event is then handed to each listener on
        // the AWT thread, as a user's untick would.
        EventQueue.invokeAndWait(() -> {
            trayPause.setState(false);
            for (ItemListener listener : trayPause.getItemListeners()) {
                listener.itemStateChanged(new ItemEvent(trayPause, ItemEvent.ITEM_STATE_CHANGED, trayPause, ItemEvent.DESELECTED));
            }
        });
        // Unpausing from the tray unticks the menu bar item and restores the hotkeys.
        assertFalse(fx(pause::isSelected));
        assertEquals("plain text", hotkey("ctrl+shift+n"));
    }

    @Test
    @Order(3)
    void closeHidesTheWindowTheTrayShowsItAndExitReleasesTheLock() throws Exception {
        // With a tray present, the close item hides the window instead of ending the program.
        menu("Закрыть");
        assertFalse(showing());
        click(trayItem(0), trayItem(0).getActionListeners());
        assertTrue(showing());

        fx(() -> {
            // A close request from the window itself likewise only hides it.
            Harness.stage.fireEvent(new WindowEvent(Harness.stage, WindowEvent.WINDOW_CLOSE_REQUEST));
            return null;
        });
        assertFalse(showing());
        // The icon's own action listeners show the window too.
        TrayIcon icon = SystemTray.getSystemTray().getTrayIcons()[0];
        click(icon, icon.getActionListeners());
        assertTrue(showing());

        // Item 3 exits the program. This JVM can then lock the file named flag, which shows the
        // exiting program released its lock on it.
        click(trayItem(3), trayItem(3).getActionListeners());
        try (RandomAccessFile flag = new RandomAccessFile("flag", "rw")) {
            assertNotNull(flag.getChannel().tryLock());
        }
    }
}
