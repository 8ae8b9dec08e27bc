/*
 * JavaFX dialog for creating or editing a snippet: the form and its controller come from an FXML
 * resource, and the dialog adds Save and Cancel buttons. Save is blocked while the controller
 * reports invalid input. Closing through Save returns the controller's result, and closing any
 * other way returns null.
 */
package org.belratec.shortcutter.dialog;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;

import org.belratec.shortcutter.controller.SnippetAddController;
import org.belratec.shortcutter.model.Snippet;

/**
 * Диалоговое окно для добавления/редактирования текста
 */
public class SnippetAddDialog extends Dialog implements Initializable {

    private SnippetAddController controller = null;

    private final String FXML = "/fxml/snippet_add_dialog.fxml";

    @Override
    public void initialize(URL location, ResourceBundle resources) {
    }

    public SnippetAddDialog() {
        super();
        try {
            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource(FXML));
            Parent root = fxmlLoader.load();
            // The controller is whatever the FXML declares; the button filter, the result
            // converter and the editing constructor all go through it.
            controller = fxmlLoader.getController();
            getDialogPane().setContent(root);
            setResizable(true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        //кнопка сохранения
        ButtonType addButtonType = new ButtonType("Сохранить", ButtonBar.ButtonData.OK_DONE);
        getDialogPane().getButtonTypes().addAll(addButtonType, ButtonType.CANCEL);
        //validate button
        Button addButton = (Button) getDialogPane().lookupButton(addButtonType);
        // Filters run before the button's own action handling, so consuming the event keeps the
        // dialog open for correction.
        addButton.addEventFilter(ActionEvent.ACTION, event -> {
            if (!controller.isValid()) {
                event.consume();
            }
        });
        setResultConverter(dialogButton -> {
            if (dialogButton == addButtonType) {
                return controller.getResult();
            } else {
                return null;
            }
        });
    }
    
    public SnippetAddDialog(Snippet snippet){
        // this() must run first, so the controller is loaded before the form is filled.
        this();
        controller.edit(snippet);
    }

}
