/*
 * Backs a dialog for creating or editing a snippet, with a priority field, a name field, a content
 * area and a button whose text records the pressed keys. edit fills the controls from an existing
 * snippet and keeps it, so getResult updates that object instead of creating a new one. Callers
 * need isValid to pass before getResult, because getResult parses the priority without catching
 * errors. Validation marks a failing control with the error style class and removes the class once
 * the control passes.
 */
package org.belratec.shortcutter.controller;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyCode;

import org.belratec.shortcutter.model.Snippet;
import org.belratec.shortcutter.util.ShortcutUtil;

public class SnippetAddController implements Initializable {
    @FXML
    TextField priorityTextField;
    @FXML
    TextField snippetNameTextField;
    @FXML
    TextArea snippetTextArea;
    @FXML
    Button shortcutButton;

    private String SHORTCUT_DEFAULT_TEXT = "Нажмите, чтобы задать горячие клавиши";

    private Snippet snippet;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // runLater defers the focus request until after initialize has returned to the loader.
        Platform.runLater(snippetNameTextField::requestFocus);

        shortcutButton.setText(SHORTCUT_DEFAULT_TEXT);

        // Each key press appends a key name to the current button text. For example, pressing
        // Ctrl, then Shift, then the 5 key on a cleared button gives "control + shift + 5".
        shortcutButton.setOnKeyPressed(keyEvent -> {
            // TAB and ENTER are never recorded as part of a shortcut.
            if (KeyCode.TAB.equals(keyEvent.getCode()) || KeyCode.ENTER.equals(keyEvent.getCode())) return;

            String shortcut = shortcutButton.getText();
            String keyEventString = convertToKeyEventString(keyEvent.getCode());

            // не пишем повторами в кнопку
            if (shortcut.contains(keyEventString)) return;

            // A separator is added only when the text already has something in it.
            shortcut += shortcut.isEmpty() ? "" : " + ";
            shortcut += keyEventString;
            shortcutButton.setText(shortcut);
            shortcutButton.setTooltip(new Tooltip(shortcut));
        });

        // если нажата клавиша TAB, то передаём фокус кнопке горячих клавиш
        snippetTextArea.setOnKeyPressed(keyEvent -> {
            // TAB in the content area moves focus to the shortcut button and fires it, which runs
            // the button's action handler.
            if (KeyCode.TAB.equals(keyEvent.getCode())) {
                shortcutButton.requestFocus();
                shortcutButton.fire();
            }
        });
    }

    /**
     * Ctrl becomes control and Command becomes meta. Any other key keeps its KeyCode name, except
     * that a name starting with DIG loses its first four characters.
     */
    private String convertToKeyEventString(KeyCode code) {
        String codeName = code.getName();
        switch (codeName) {
            case "Ctrl":
                return "control";
            case "Command":
                return "meta";
            case "Alt":
                return "alt";
            case "Shift":
                return "shift";
            default:
                if (codeName.startsWith("DIG")) {
                    return codeName.substring(4); // возвращаем только цифру
                }
                return codeName;
        }
    }

    /**
     * Writes the form into the snippet passed to edit, or into a new one if edit was never called.
     * Name and content are trimmed, while the shortcut is stored as the raw button text.
     */
    public Snippet getResult() {
        Integer priority = 0;
        // An empty field gives priority 0; isValid has rejected non-numeric text.
        if (!priorityTextField.getText().isEmpty()) priority = Integer.valueOf(priorityTextField.getText());

        if ( snippet == null) snippet = new Snippet();

        snippet.setPriority(priority);
        snippet.setName(snippetNameTextField.getText().trim());
        snippet.setContent(snippetTextArea.getText().trim());
        snippet.setShortcut(shortcutButton.getText());
        return snippet;
    }

    /**
     * Keeps the snippet so that getResult modifies this same object. The priority is shown as text
     * and parsed back by getResult.
     */
    public void edit(Snippet snippet) {
        this.snippet = snippet;

        priorityTextField.setText(String.valueOf(snippet.getPriority()));
        snippetNameTextField.setText(snippet.getName());
        snippetTextArea.setText(snippet.getContent());
        shortcutButton.setText(snippet.getShortcut());
    }

    /**
     * Clearing the text makes the next key presses start a new combination instead of appending to
     * the old one.
     */
    @FXML
    void onShortcutClickAction(ActionEvent actionEvent){
        shortcutButton.setText("");
    }

    /**
     * Because && short-circuits, checks after the first failure do not run, so their controls keep
     * whatever error style they had.
     */
    public boolean isValid() {
        return validatePriorityTextField() &&
                validateTextField(snippetNameTextField) &&
                validateTextArea(snippetTextArea) &&
                validateShortcutButton();
    }

    private boolean validatePriorityTextField() {
        ObservableList<String> styleClass = priorityTextField.getStyleClass();
        try {
            // The same parse as getResult: an empty field is priority 0.
            if (!priorityTextField.getText().isEmpty()) Integer.valueOf(priorityTextField.getText());
            styleClass.removeAll("error");
            return true;
        } catch (NumberFormatException e) {
            // Adding only when absent keeps at most one copy of the class, and removeAll drops it
            // once the field is valid again.
            if (!styleClass.contains("error")) styleClass.add("error");
            return false;
        }
    }

    /**
     * Whitespace-only text counts as empty, in line with the trim applied in getResult.
     */
    private boolean validateTextArea(TextArea textArea) {
        ObservableList<String> styleClass = textArea.getStyleClass();
        if (textArea.getText().trim().length() == 0) {
            if (!styleClass.contains("error")) styleClass.add("error");
            return false;
        } else {
            styleClass.removeAll("error");
            return true;
        }
    }

    /**
     * The default prompt text left by initialize fails, so the user must record a combination.
     */
    private boolean validateShortcutButton() {
        ObservableList<String> styleClass = shortcutButton.getStyleClass();
        // A cleared button, or keys with no key besides the modifiers, give no key stroke to register.
        if (shortcutButton.getText().equals(SHORTCUT_DEFAULT_TEXT) || ShortcutUtil.convertShortcutKeyStroke(shortcutButton.getText()) == null) {
            if (!styleClass.contains("error")) styleClass.add("error");
            return false;
        } else {
            styleClass.removeAll("error");
            return true;
        }
    }

    private boolean validateTextField(TextField textField) {
        ObservableList<String> styleClass = textField.getStyleClass();
        if (textField.getText().trim().length() == 0) {
            if (!styleClass.contains("error")) styleClass.add("error");
            return false;
        } else {
            styleClass.removeAll("error");
            return true;
        }
    }

}
