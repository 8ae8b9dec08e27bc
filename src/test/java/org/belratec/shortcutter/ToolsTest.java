/*
 * Tests the tools around the snippet table: the text filter, the invite links dialog, the help
 * dialog and the use-date filter. The methods run in declared order on one program instance. The
 * invite links test presses beta's hotkey, which adds a use that the date filter later sees.
 * Seeded counters place uses at chosen times so that the range bounds can be traced.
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
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.application.Platform;
import javafx.scene.control.DatePicker;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.belratec.shortcutter.model.Counter;
import org.belratec.shortcutter.model.InviteLink;
import org.belratec.shortcutter.model.Snippet;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ToolsTest {

    @BeforeAll
    static void start() throws Exception {
        // Each snippet has its own shortcut and priority, so rows sort as alpha, beta, used.
        Snippet alpha = snippet(3, "alpha", "first line\n\nsecond Variant", "control + shift + P");
        Snippet beta = snippet(2, "beta", "Beta :link", "control + shift + B");
        Snippet used = snippet(1, "used", "used text", "control + shift + U");
        // alpha gets one use on a later day. used gets two: one early, and one in the last minute
        // of the day before alpha's, so the day bounds matter.
        used(alpha, LocalDateTime.of(2026, 3, 6, 8, 0));
        used(used, LocalDateTime.of(2026, 1, 10, 12, 0));
        used(used, LocalDateTime.of(2026, 3, 5, 23, 59));
        Harness.start(alpha, beta, used, new InviteLink(new HashSet<>(List.of("https://a.example"))));
    }

    private static void used(Snippet snippet, LocalDateTime when) {
        // One counted use, stamped with the given time instead of the moment it was created.
        Counter counter = new Counter(snippet, 1);
        counter.setCountDateTime(when);
        snippet.addCounter(counter);
    }

    private static void filter(String text) throws Exception {
        fx(() -> {
            ((TextField) Harness.stage.getScene().lookup("#snippetFilterTextField")).setText(text);
            return null;
        });
    }

    /** Picks a date; the picker's action may open an alert, so the caller does not wait for it. */
    private static void pick(String id, LocalDate date) throws Exception {
        Platform.runLater(() -> ((DatePicker) Harness.stage.getScene().lookup(id)).setValue(date));
        settle();
    }

    /**
     * The row's counter sums only the uses inside the active date range.
     */
    private static int count(String name) throws Exception {
        return row(name).getProperties().getCounter();
    }

    @Test
    @Order(1)
    void textFilterKeepsRowsWhoseNameOrContentHoldsTheTextInAnyCase() throws Exception {
        // Upper-case ALPH matches alpha's name, so the match ignores case.
        filter("ALPH");
        assertEquals(List.of("alpha"), names());
        // variant occurs only in alpha's content, as Variant, so content is searched too.
        filter("variant");
        assertEquals(List.of("alpha"), names());
        // An empty filter restores every row.
        filter("");
        assertEquals(List.of("alpha", "beta", "used"), names());
    }

    @Test
    @Order(2)
    void inviteLinksDialogShowsTheStoredLinksAndOkReplacesThem() throws Exception {
        menu("Ссылки на приглашения");
        DialogPane pane = dialog();
        TextArea links = fx(() -> (TextArea) pane.lookup(".text-area"));
        assertEquals("https://a.example", fx(links::getText));
        fx(() -> {
            // Two lines become two stored links, replacing the old one.
            links.setText("https://b.example\nhttps://c.example");
            return null;
        });
        press(pane, OK_DONE);

        assertEquals(Set.of("https://b.example", "https://c.example"),
                new HashSet<>(stored("SELECT link FROM InviteLink i JOIN i.inviteLinks link")));
        // Either new link may be chosen, so both are accepted. This press also adds a use to beta.
        assertTrue(Set.of("Beta https://b.example", "Beta https://c.example").contains(hotkey("ctrl+shift+b")));
    }

    @Test
    @Order(3)
    void helpDialogShowsHowToUseTheProgram() throws Exception {
        menu("Справка");
        DialogPane pane = dialog();
        // Finds the label whose text mentions CSV; an empty string fails the assertion below with
        // that text.
        String text = fx(() -> pane.lookupAll(".label").stream().map(label -> ((Label) label).getText())
                .filter(label -> label != null && label.contains("CSV")).findFirst().orElse(""));
        assertTrue(text.contains(":link") && text.contains("CSV"), text);
        press(pane, OK_DONE);
    }

    @Test
    @Order(4)
    void dateFilterShowsTheUsesInTheRangeWithOpenEndsAndRejectsAReversedRange() throws Exception {
        // From the day of used's late use onward, alpha and used appear. Only that one use of used
        // counts, so the from day counts in whole.
        pick("#fromFilterDatePicker", LocalDate.of(2026, 3, 5));
        assertTrue(names().containsAll(List.of("alpha", "used")), names().toString());
        assertEquals(1, count("used"));

        // An end day before the start day opens the error alert, which is dismissed.
        pick("#toFilterDatePicker", LocalDate.of(2026, 2, 1));
        DialogPane alert = dialog();
        assertTrue(alert.getContentText().startsWith("Неверный диапозон дат!"), alert.getContentText());
        press(alert, OK_DONE);

        // from is cleared before to moves back, which would otherwise make a reversed range again.
        pick("#fromFilterDatePicker", null);
        pick("#toFilterDatePicker", LocalDate.of(2026, 1, 10));
        // With an open start up to the early use's day, only used shows, with that one use;
        // alpha's use lies after the end.
        assertEquals(List.of("used"), names());
        assertEquals(1, count("used"));

        // The range covers both uses of used, the later one in the last minute of the end day, so
        // counting 2 shows the end day counts up to its last minute.
        pick("#fromFilterDatePicker", LocalDate.of(2026, 1, 1));
        pick("#toFilterDatePicker", LocalDate.of(2026, 3, 5));
        assertEquals(List.of("used"), names());
        assertEquals(2, count("used"));

        // beta was used by the invite links test
        pick("#toFilterDatePicker", null);
        // An open end brings in beta's use from the hotkey press.
        assertEquals(List.of("alpha", "beta", "used"), names());
        pick("#fromFilterDatePicker", LocalDate.of(2026, 3, 6));
        // From alpha's day onward, used drops out while beta's use stays.
        assertEquals(List.of("alpha", "beta"), names());
        pick("#fromFilterDatePicker", null);
        // Both ends open again show every snippet.
        assertEquals(List.of("alpha", "beta", "used"), names());
    }
}
