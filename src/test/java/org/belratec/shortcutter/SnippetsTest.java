/*
 * Drives the add, edit and delete dialogs and the hotkeys of the running program. Each result is
 * checked against the table, the database read through a separate persistence unit, and the
 * clipboard. All tests share one program and one database seeded once, and no order is declared,
 * so each test works on its own snippets and shortcuts. Dialog fields are filled through their ids
 * on the JavaFX thread. Validation is observed through the error style class the dialog adds to a
 * rejected field.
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
import static org.belratec.shortcutter.Harness.snippet;
import static org.belratec.shortcutter.Harness.stored;
import static org.belratec.shortcutter.Harness.table;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableRow;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import javax.enterprise.inject.spi.CDI;

import org.belratec.shortcutter.model.InviteLink;
import org.belratec.shortcutter.model.Snippet;
import org.belratec.shortcutter.service.SnippetService;
import org.belratec.shortcutter.service.exception.ServiceException;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SnippetsTest {

    @BeforeAll
    static void start() throws Exception {
        // Priorities 5, 3, 1, 0 and 0 set the table order. greet's :link and the blank line in
        // variants exercise link substitution and variant choice. The InviteLink entity supplies
        // the one link.
        Harness.start(snippet(5, "greet", "Hi :link\n\nBye", "control + shift + G"),
                snippet(3, "variants", "one\n\ntwo", "control + shift + V"),
                snippet(1, "old", "old text", "control + shift + O"),
                snippet(0, "gone1", "gone text", "control + shift + X"),
                snippet(0, "gone2", "gone text", "control + shift + Y"),
                new InviteLink(new HashSet<>(List.of("https://example.org/invite"))));
    }

    /**
     * Sets the text directly, with no key events, on the JavaFX thread.
     */
    private static void type(DialogPane pane, String id, String text) throws Exception {
        fx(() -> {
            ((TextInputControl) pane.lookup(id)).setText(text);
            return null;
        });
    }

    /**
     * A field the dialog rejected carries the error style class.
     */
    private static boolean marked(DialogPane pane, String id) throws Exception {
        return fx(() -> pane.lookup(id).getStyleClass().contains("error"));
    }

    /** Clicks the shortcut button and presses the keys on it, as the user records a shortcut. */
    private static String record(DialogPane pane, KeyCode... keys) throws Exception {
        // Firing the button starts recording, and each KEY_PRESSED event adds a key. The returned
        // button text shows the shortcut, for example control + shift + A.
        return fx(() -> {
            Button button = (Button) pane.lookup("#shortcutButton");
            button.fire();
            for (KeyCode key : keys) {
                button.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", key, false, false, false, false));
            }
            return button.getText();
        });
    }

    private static boolean open(DialogPane pane) throws Exception {
        // A dialog still showing after a save press means the save was refused.
        return fx(() -> pane.getScene() != null && pane.getScene().getWindow().isShowing());
    }

    @Test
    void addValidatesStoresRegistersAndRejectsDuplicates() throws Exception {
        menu("Добавить");
        DialogPane pane = dialog();
        // An empty dialog stays open with the name marked. The fields are then filled one at a
        // time, and each save marks the next missing one: content, then shortcut.
        press(pane, OK_DONE);
        assertTrue(open(pane));
        assertTrue(marked(pane, "#snippetNameTextField"));
        type(pane, "#snippetNameTextField", "added");
        press(pane, OK_DONE);
        assertTrue(marked(pane, "#snippetTextArea"));
        type(pane, "#snippetTextArea", "added text");
        press(pane, OK_DONE);
        assertTrue(open(pane));
        assertTrue(marked(pane, "#shortcutButton"));
        // A non-numeric priority is marked even though a shortcut is now recorded.
        type(pane, "#priorityTextField", "seven");
        record(pane, KeyCode.CONTROL, KeyCode.SHIFT, KeyCode.A);
        press(pane, OK_DONE);
        assertTrue(marked(pane, "#priorityTextField"));
        type(pane, "#priorityTextField", "7");
        // Recording with no keys clears the shortcut, so the next save is refused again.
        record(pane);
        press(pane, OK_DONE);
        assertTrue(open(pane));
        assertTrue(marked(pane, "#shortcutButton"));

        assertEquals("control + shift + A", record(pane, KeyCode.CONTROL, KeyCode.SHIFT, KeyCode.A));
        press(pane, OK_DONE);
        // A valid save closes the dialog and stores the snippet.
        assertFalse(open(pane));
        assertEquals("added", names().get(0));
        assertEquals(1, stored("SELECT s FROM Snippet s WHERE s.name = 'added'").size());
        // The new shortcut works straight after the save.
        assertEquals("added text", hotkey("ctrl+shift+a"));

        // Same name, other content and shortcut: the database refuses the duplicate name and an
        // error alert opens instead.
        menu("Добавить");
        pane = dialog();
        type(pane, "#snippetNameTextField", "added");
        type(pane, "#snippetTextArea", "other text");
        record(pane, KeyCode.CONTROL, KeyCode.SHIFT, KeyCode.B);
        press(pane, OK_DONE);
        DialogPane alert = dialog();
        assertTrue(alert.getContentText().startsWith("Ошибка сохранения в базу данных"), alert.getContentText());
        press(alert, OK_DONE);
        assertEquals(1, names().stream().filter("added"::equals).count());
        // the failed save leaves later writes working
        assertEquals("added text", hotkey("ctrl+shift+a"));
        // Two counter rows, one for each press of the added hotkey, before and after the failed
        // save.
        assertEquals(2, stored("SELECT c FROM Counter c WHERE c.snippet.name = 'added'").size());
    }

    @Test
    void doubleClickAndEditActionOpenThePrefilledDialogAndSaveRebindsHotkeys() throws Exception {
        // The screen centre of old's row is computed, then double-clicked with the real pointer,
        // so the row gets a genuine mouse event.
        Snippet old = row("old");
        Bounds bounds = fx(() -> {
            Node cell = table().lookupAll(".table-row-cell").stream()
                    .filter(node -> old == ((TableRow<?>) node).getItem()).findFirst().orElseThrow();
            return cell.localToScreen(cell.getBoundsInLocal());
        });
        Harness.xdotool("mousemove", String.valueOf((int) bounds.getCenterX()), String.valueOf((int) bounds.getCenterY()),
                "click", "--repeat", "2", "1");
        DialogPane pane = dialog();
        assertEquals("old", fx(() -> ((TextInputControl) pane.lookup("#snippetNameTextField")).getText()));
        // Closes the prefilled dialog through its cancel-type button, leaving old untouched.
        fx(() -> {
            pane.getButtonTypes().stream().filter(type -> type.getButtonData().isCancelButton())
                    .findFirst().map(pane::lookupButton).map(Button.class::cast).orElseThrow().fire();
            return null;
        });

        // Clearing the selection first makes old the only selected row for the edit action.
        fx(() -> {
            table().getSelectionModel().clearSelection();
            table().getSelectionModel().select(old);
            return null;
        });
        menu("Изменить");
        DialogPane edit = dialog();
        assertEquals("old text", fx(() -> ((TextInputControl) edit.lookup("#snippetTextArea")).getText()));
        type(edit, "#priorityTextField", "8");
        type(edit, "#snippetTextArea", "new text");
        record(edit, KeyCode.CONTROL, KeyCode.SHIFT, KeyCode.E);
        press(edit, OK_DONE);

        // Priority 8 is above every other snippet's, added's 7 included, so old now heads the
        // table.
        assertEquals("old", names().get(0));
        assertEquals("new text", stored("SELECT s.content FROM Snippet s WHERE s.name = 'old'").get(0));
        // The new shortcut copies the new content, and the old shortcut no longer does.
        assertEquals("new text", hotkey("ctrl+shift+e"));
        assertEquals("-", hotkey("ctrl+shift+o"));

        // a save that fails (the name is taken) leaves the snippet as stored, and usable
        menu("Изменить");
        DialogPane taken = dialog();
        // greet is already a stored name, so this save fails.
        type(taken, "#snippetNameTextField", "greet");
        type(taken, "#snippetTextArea", "unsaved text");
        press(taken, OK_DONE);
        // Dismisses the error alert the failed save opens.
        press(dialog(), OK_DONE);
        // The table row keeps the stored values, not the ones typed into the dialog.
        assertEquals("old", row("old").getName());
        assertEquals("new text", hotkey("ctrl+shift+e"));
    }

    @Test
    void deleteWarnsWithoutSelectionAndRemovesTheSelectedWithTheirCounters() throws Exception {
        // With nothing selected, delete only warns.
        fx(() -> {
            table().getSelectionModel().clearSelection();
            return null;
        });
        menu("Удалить");
        DialogPane warning = dialog();
        assertEquals("Выберите сокращение для удаления!", warning.getContentText());
        press(warning, OK_DONE);

        // One press gives gone1 a counter row, so the delete has to remove counters as well.
        hotkey("ctrl+shift+x");
        Snippet gone1 = row("gone1");
        Snippet gone2 = row("gone2");
        // The second select adds to the first, which relies on the table allowing multiple
        // selection.
        fx(() -> {
            table().getSelectionModel().select(gone1);
            table().getSelectionModel().select(gone2);
            return null;
        });
        menu("Удалить");
        press(dialog(), OK_DONE);
        assertNull(row("gone1"));
        assertNull(row("gone2"));
        assertEquals(0, stored("SELECT s FROM Snippet s WHERE s.name LIKE 'gone%'").size());
        // The counters of the removed snippets are gone too.
        assertEquals(0, stored("SELECT c FROM Counter c WHERE c.snippet.name LIKE 'gone%'").size());
        // The removed snippet's hotkey no longer copies anything.
        assertEquals("-", hotkey("ctrl+shift+x"));
        // Checked again after pressing that hotkey, to confirm the press stored nothing back.
        assertEquals(0, stored("SELECT s FROM Snippet s WHERE s.name LIKE 'gone%'").size());

        // a removal that fails (the snippet is gone) leaves later writes working
        SnippetService service = CDI.current().select(SnippetService.class).get();
        // Removing an already removed snippet through the CDI-managed service throws
        // ServiceException. The next hotkey use, which stores a counter, must still work.
        assertThrows(ServiceException.class, () -> service.removeSnippet(gone1));
        assertNotEquals("-", hotkey("ctrl+shift+v"));
    }

    @Test
    void hotkeyCopiesAVariantWithTheLinkAndCountsTheUse() throws Exception {
        // :link is replaced by the single stored link.
        assertEquals("Hi https://example.org/invite", hotkey("ctrl+shift+g"));
        // One use shows as counter 1 in the row and as one Counter row in the database.
        assertEquals(1, row("greet").getProperties().getCounter());
        assertEquals(1, stored("SELECT c FROM Counter c WHERE c.snippet.name = 'greet'").size());

        Set<String> copied = new HashSet<>();
        // Which variant a press copies varies, so up to 30 presses are made until both have been
        // seen.
        for (int i = 0; i < 30 && copied.size() < 2; i++) {
            copied.add(hotkey("ctrl+shift+v"));
        }
        assertEquals(Set.of("one", "two"), copied);
    }
}
