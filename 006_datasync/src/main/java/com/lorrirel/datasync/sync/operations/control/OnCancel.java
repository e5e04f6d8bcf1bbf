package com.lorrirel.datasync.sync.operations.control;

/**
 * Called at most once per SyncControl, from cancel and under its lock.
 */
public interface OnCancel {
    void onCancel();
}
