package com.lorrirel.datasync.sync.operations.control;

/**
 * Receives the success flag, which is true unless setSuccess was called with false.
 */
public interface OnFinish {
    void onResult(boolean success);
}
