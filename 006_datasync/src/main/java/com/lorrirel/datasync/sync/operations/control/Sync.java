package com.lorrirel.datasync.sync.operations.control;

/**
 * Caller-side handle; setters return this for chaining and do nothing once cancelled.
 */
public interface Sync {
    Sync setOnStart(OnStart onStart);
    Sync setOnProgress(OnProgress onProgress);
    Sync setOnFinish(OnFinish onFinish);
    Sync cancel();
    boolean isRunning();

    boolean isCancelled();
}
