/*
 * Lets an action poll cancellation, report progress, record success and derive child states.
 */
package com.lorrirel.datasync.sync.operations.control;

public interface ActionState {
    boolean isCancelled();
    void progress(long current, long total);
    void setSuccess(boolean success);
    ActionState subAction(OnProgress onProgress);
}
