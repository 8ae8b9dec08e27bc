package org.belratec.shortcutter;

import com.tulskiy.keymaster.common.Provider;

import java.awt.AWTException;
import java.awt.CheckboxMenuItem;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

import javax.imageio.ImageIO;
import javax.inject.Inject;

import org.apache.log4j.Logger;
import org.belratec.shortcutter.controller.MainWindowController;
import org.belratec.shortcutter.util.OsUtil;

/**
 * Wires the main window, the system tray icon and the shutdown path that releases the
 * single-instance lock.
 */
public class FxMain {
    @Inject
    private Logger logger;
    @Inject
    private FXMLLoader fxmlLoader;
    @Inject
    private Provider provider;

    private String APPLICATION_NAME = "Shortcutter";
    private TrayIcon trayIcon;
    private RandomAccessFile randomAccessFile;
    private FileLock fileLock;
    private MainWindowController controller;

    public void start(Stage primaryStage, Application.Parameters parameters, RandomAccessFile randomAccessFile, FileLock fileLock) throws IOException {
        try (InputStream fxml = getClass().getResourceAsStream("/fxml/main_window.fxml")) {
            Parent root = fxmlLoader.load(fxml);
            controller = fxmlLoader.getController();
            controller.setStage(primaryStage);
            createTrayIcon(primaryStage, controller);
            Scene scene = new Scene(root, 800, 600);
            primaryStage.setTitle(APPLICATION_NAME);
            primaryStage.setScene(scene);
            primaryStage.show();
        } catch (Exception e) {
            // Without a window nothing could end the program, so a load failure is logged and the
            // program exits (Main.stop).
            logger.error(e.getMessage(), e);
            Platform.exit();
        }

        this.randomAccessFile = randomAccessFile;
        this.fileLock = fileLock;
    }

    /**
     * If the tray is unsupported or the icon fails to load, no close handler is installed, and
     * hiding the window, its last one, ends the program.
     */
    private void createTrayIcon(Stage primaryStage, MainWindowController controller) {
        if (SystemTray.isSupported()) {
            SystemTray tray = SystemTray.getSystemTray();
            Image image;
            try {
                // для MacOS чёрно-белые
                if (OsUtil.isMacOS()) {
                    image = ImageIO.read(getClass().getResourceAsStream("/icon/icon-bw.png"));
                } else {
                    image = ImageIO.read(getClass().getResourceAsStream("/icon/icon.png"));
                }
            } catch (IOException ex) {
                logger.error(ex.getMessage(), ex);
                return;
            }

            // сворачиваем в системный лоток
            primaryStage.setOnCloseRequest(event -> hide(primaryStage));

            // всплывающее меню
            PopupMenu popup = new PopupMenu();

            // событие отображения окна приложения по клику на всплывающее меню
            MenuItem showItem = new MenuItem("Открыть");
            // AWT listeners run on the AWT thread, so stage calls are handed to the JavaFX thread.
            showItem.addActionListener(event -> Platform.runLater(primaryStage::show));
            popup.add(showItem);

            // событие приостановл(возобновления) работы на клик по всплывающему меню
            CheckboxMenuItem pauseResumeItem = new CheckboxMenuItem("Приостановить");
            pauseResumeItem.addItemListener(event -> controller.pauseResumeShortcutterAWT(pauseResumeItem.getState()));
            // The controller also receives the item itself, not only its state changes.
            controller.setAWTPauseResume(pauseResumeItem);
            popup.add(pauseResumeItem);

            popup.addSeparator();
            // событие закрывающее окно приложения по клику на всплывающее меню
            MenuItem closeItem = new MenuItem("Выход");
            closeItem.addActionListener(event -> exit(0));
            popup.add(closeItem);

            trayIcon = new TrayIcon(image, APPLICATION_NAME, popup);
            trayIcon.setImageAutoSize(true);

            // событие отображения окна по нажатию на иконку в трее
            trayIcon.addActionListener(event -> Platform.runLater(primaryStage::show));

            try {
                tray.add(trayIcon);
                // Without this, hiding the last window would end the JavaFX runtime and the tray could
                // never reopen it.
                Platform.setImplicitExit(false); // для работы iconify только в режиме свёрнута в системный трей
            } catch (AWTException e) {
                logger.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Runs on the JavaFX thread and re-checks tray support: without a tray, closing the window
     * leaves the application.
     */
    private void hide(final Stage stage) {
        Platform.runLater(() -> {
            if (SystemTray.isSupported()) {
                stage.hide();
            } else {
                exit(0);
            }
        });
    }

    /**
     * A failure to release the lock or close the file is logged and does not stop the hotkey
     * shutdown. Platform.exit then leads to Main.stop.
     */
    private void exit(int status) {
        try {
            fileLock.release();
            randomAccessFile.close();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

        // Hotkey registrations are cleared before the provider itself is stopped.
        provider.reset();
        provider.stop();

        Platform.exit();
    }


}
