/*
 * Unchecked base of this package's exceptions, so they need no throws clause; its constructors
 * pass message and cause to RuntimeException.
 */
package com.lorrirel.datasync_netty.sync.smm.utils;

public class SyncServerException extends RuntimeException {

    public SyncServerException() {
    }

    public SyncServerException(Throwable cause) {
        super(cause);
    }

    public SyncServerException(String message) {
        super(message);
    }

    public SyncServerException(String message, Throwable cause) {
        super(message, cause);
    }
}
