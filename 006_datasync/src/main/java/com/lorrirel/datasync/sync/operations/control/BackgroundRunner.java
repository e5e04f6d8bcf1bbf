package com.lorrirel.datasync.sync.operations.control;

/**
 * Runs event callbacks; SyncControl hands every listener call to it while holding its lock.
 */
public interface BackgroundRunner {
    void run(Runnable runnable);
}
