package com.lorrirel.datasync.sync.operations.control;

/**
 * Can fire right on registration if the sync has already started.
 */
public interface OnStart {
    void onStart();
}
