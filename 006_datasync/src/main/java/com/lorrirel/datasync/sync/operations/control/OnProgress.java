package com.lorrirel.datasync.sync.operations.control;

/**
 * Values are passed through as given, with no check of current against total.
 */
public interface OnProgress {
    void onProgress(long current, long total);
}
