package com.lorrirel.datasync.repository.loader;

/**
 * Handle for a scheduled payload loading operation.
 *
 * <p>
 * The process exposes cancellation and state inspection only. The actual loading work and progress tracking
 * live inside {@link RecordLoader} and its {@link JobState} objects.
 * </p>
 */
public class RecordLoaderProcess {

    /**
     * Loader that owns the active state.
     */
    private final RecordLoader mLoader;

    /**
     * Internal runtime state tracking job progress.
     */
    private final JobState mJobState;

    /**
     * Creates a process handle.
     *
     * @param loader   loader that owns the work
     * @param jobState runtime state of the loading job
     */
    public RecordLoaderProcess(final RecordLoader loader, final JobState jobState) {
        mLoader = loader;
        mJobState = jobState;
    }

    /**
     * Cancels the loading job.
     */
    public void cancel() {
        // Goes through the loader so the job also leaves the pending queue, rather than only being
        // flagged as cancelled.
        mLoader.cancelJob(mJobState);
    }

    /**
     * Returns whether the loading job has already been cancelled.
     */
    public boolean isCancelled() {
        // Reflects only explicit cancellation, not completion of the load.
        return mJobState.isCancelled();
    }
}
