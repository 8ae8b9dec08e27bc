/*
 * Starts the JavaFX application. init installs a default uncaught-exception handler and creates
 * the Weld container. start refuses to run a second instance by locking a file, then hands the
 * stage to an FxMain built by the container. stop shuts the container down and ends the JVM.
 */
package org.belratec.shortcutter;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

import javafx.application.Application;
import javafx.scene.control.Alert;
import javafx.stage.Stage;

import org.jboss.weld.environment.se.Weld;
import org.belratec.shortcutter.service.exception.Log4jBackstop;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Main extends Application {
    private static Logger logger = LoggerFactory.getLogger(Main.class);

    private Weld weld;
    private FileLock fileLock;
    private RandomAccessFile randomAccessFile;

    public static void main(String[] args) {
        launch(args);
    }

    @Override
    public void init() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(new Log4jBackstop());
        weld = new Weld();
    }

    @Override
    public void start(Stage primaryStage) throws Exception {
        // Runs before the container is initialized, so a second instance shows its alert and exits
        // before any FxMain is built.
        exitIfAnotherInstanceRan();

        logger.info("Start application.");
        // запускаем FxMain
        weld.initialize().instance().select(FxMain.class).get().start(primaryStage, getParameters(), randomAccessFile, fileLock);
    }

    @Override
    public void stop() throws Exception {
        logger.info("Stop application.");
        // System.exit then ends the JVM even if non-daemon threads are still running after the
        // container shuts down.
        weld.shutdown();
        System.exit(0);
    }

    private void exitIfAnotherInstanceRan() throws IOException {
        File file = new File("flag");
        // The file and its lock stay open for the whole run and are passed to FxMain, whose exit
        // releases them.
        randomAccessFile = new RandomAccessFile(file, "rw");
        // tryLock returns null instead of blocking when another process holds the lock on "flag"
        // in the working directory, which means an instance is already running.
        fileLock = randomAccessFile.getChannel().tryLock();
        if (fileLock == null) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Ошибка");
            alert.setHeaderText("Ошибка запуска");
            alert.setContentText("Это приложение уже запущено!");
            alert.showAndWait();
            System.exit(0);
        }
    }


}
