package org.belratec.shortcutter.service.exception;

import org.apache.log4j.Logger;

/**
 * Logs the exceptions that no code caught, on any thread.
 */
public class Log4jBackstop implements Thread.UncaughtExceptionHandler {

    private Logger logger = Logger.getLogger(Log4jBackstop.class);

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        logger.error("Uncaught exception in thread " + thread.getName(), throwable);
    }
}
