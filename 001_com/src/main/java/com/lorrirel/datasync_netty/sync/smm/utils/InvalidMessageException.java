package com.lorrirel.datasync_netty.sync.smm.utils;

/**
 * A multipart message that does not form a valid datasync message, on either side.
 */
public class InvalidMessageException extends RuntimeException {

    public InvalidMessageException(String message) {
        super(message);
    }
}
