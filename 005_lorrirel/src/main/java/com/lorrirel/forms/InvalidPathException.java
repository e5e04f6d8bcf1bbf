package com.lorrirel.forms;

/**
 * An exception which indicates that a path could not be resolved.
 */
public class InvalidPathException extends RuntimeException {
    /**
     * Unchecked, so callers need no throws clause for bad paths.
     */
    public InvalidPathException(String msg) {
        super(msg);
    }
}
