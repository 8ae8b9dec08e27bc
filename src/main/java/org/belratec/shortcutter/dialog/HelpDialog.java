/*
 * Resizable JavaFX help dialog whose content is loaded from an FXML resource, with a single OK
 * button.
 */
package org.belratec.shortcutter.dialog;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;

public class HelpDialog extends Dialog implements Initializable {

    private final String FXML = "/fxml/help_dialog.fxml";

    @Override
    public void initialize(URL location, ResourceBundle resources) {
    }

    public HelpDialog() {
        super();
        try {
            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource(FXML));
            Parent root = fxmlLoader.load();
            getDialogPane().setContent(root);
            setResizable(true);
        } catch (IOException e) {
            // A failed load is only printed, and the dialog still opens without content.
            e.printStackTrace();
        }
        // Added after the try, so the button exists even when loading failed.
        getDialogPane().getButtonTypes().add(ButtonType.OK);
    }
}
