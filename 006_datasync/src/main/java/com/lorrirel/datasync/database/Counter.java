package com.lorrirel.datasync.database;

/**
 * A named, persistent counter starting at 0.
 */
public interface Counter {

    /**
     * Adds one and returns the new value.
     */
    long increment();

    long get();
}
