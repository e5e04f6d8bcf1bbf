package com.lorrirel.datasync.database;

/**
 * Unchecked; thrown when stored data rejects an operation, such as a missing record.
 */
public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }
}
