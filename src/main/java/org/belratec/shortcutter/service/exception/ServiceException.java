/*
 * Checked exception the services throw to report failed database operations with a message.
 */
package org.belratec.shortcutter.service.exception;

public class ServiceException extends Exception{
    public ServiceException() {
    }

    public ServiceException(String msg) {
        super(msg);
    }
}
