/*
 * Unchecked exception for codec setup, payload conversion and processing failures, optionally
 * wrapping the cause.
 */
package com.bravivex.datasync.types;

public class RecordTypeException extends RuntimeException {
    public RecordTypeException(String message, Throwable cause) {
        super(message, cause);
    }

    public RecordTypeException(String message) {
        super(message);
    }
}
