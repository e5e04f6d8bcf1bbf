package com.lorrirel.datasync.repository.loader;

import com.lorrirel.datasync.repository.Realm;
import com.lorrirel.datasync.repository.record.Record;
import com.lorrirel.datasync.repository.record.RecordId;
import com.lorrirel.datasync.repository.record.payload.Payload;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Future;

/**
 * Mutable runtime state for one active loading job.
 *
 * <p>
 * The state tracks which requested records are still missing, bridges the checking and loading futures,
 * and coordinates cancellation between both phases.
 * </p>
 */
class JobState {

    /**
     * Guards access to all mutable fields in this state object.
     */
    private final Object mMutex = new Object();

    /**
     * Immutable request description.
     */
    private final Job mJob;

    /**
     * Records that still need to become available before the job can enter the loading phase.
     */
    private final Set<RecordId> mMissingIds;

    /**
     * Future of the availability-checking worker for this job.
     */
    private Future<?> mCheckingFuture;

    /**
     * Future of the loading worker for this job.
     */
    private Future<?> mLoadingFuture;

    /**
     * Whether the job was cancelled by the caller.
     */
    private boolean mCancelled;

    /**
     * Total number of records that were part of the request.
     */
    private final int mTotalRecordsCount;

    /**
     * Number of records that were already delivered through the projector.
     */
    private int mProjectedRecordsCount;

    /**
     * Creates runtime state for the supplied load request.
     *
     * @param job immutable job description
     */
    public JobState(final Job job) {
        mCancelled = false;
        mProjectedRecordsCount = 0;

        mJob = job;
        // Working copy that shrinks as records arrive, so flagAsAvailable never touches the job's
        // own id set. When it is empty, the loading phase may start.
        mMissingIds = new HashSet<>(job.getIds().getIds());
        // Captured once from the request. Unlike mMissingIds, it does not change as records become
        // available.
        mTotalRecordsCount = job.getIds().size();
    }

    /**
     * Returns the immutable job description.
     */
    public Job getJob() {
        return mJob;
    }

    /**
     * Returns whether some requested records are still unavailable.
     */
    public boolean hasMissingIds() {
        synchronized (mMutex) {
            return !mMissingIds.isEmpty();
        }
    }

    /**
     * Returns whether the job was cancelled.
     */
    public boolean isCancelled() {
        synchronized (mMutex) {
            return mCancelled;
        }
    }

    /**
     * Cancels this runtime state and any already-created futures.
     */
    public void cancel() {
        synchronized (mMutex) {
            // Repeated calls do nothing, so each future is cancelled at most once.
            if (!mCancelled) {
                mCancelled = true;

                if (mCheckingFuture != null) {
                    // cancel(false) does not interrupt a worker that is already running. Such a
                    // worker stops only at its own isCancelled checks.
                    mCheckingFuture.cancel(false);
                }

                // Futures not yet stored are still null here. The setters cancel them on arrival
                // if this flag is already set.
                if (mLoadingFuture != null) {
                    mLoadingFuture.cancel(false);
                }
            }
        }
    }

    /**
     * Removes one record from the missing set.
     *
     * @param recordId newly available record id
     * @return {@code true} if all requested records are now available
     */
    boolean flagAsAvailable(final RecordId recordId) {
        synchronized (mMutex) {
            // Removing an id that is not missing is a no-op. Once the set is empty, every later
            // call returns true again.
            mMissingIds.remove(recordId);
            return mMissingIds.isEmpty();
        }
    }

    /**
     * Removes multiple records from the missing set.
     *
     * @param recordIds newly available record ids
     * @return {@code true} if all requested records are now available
     */
    boolean flagAsAvailable(final Collection<RecordId> recordIds) {
        synchronized (mMutex) {
            mMissingIds.removeAll(recordIds);
            return mMissingIds.isEmpty();
        }
    }

    /**
     * Stores the future of the availability-checking worker.
     *
     * @param future worker future
     */
    void setCheckingFuture(final Future<?> future) {
        synchronized (mMutex) {
            // A future stored after cancel() has run is cancelled right away. This covers a cancel
            // that lands between submit() and this call.
            mCheckingFuture = future;

            if (mCancelled) {
                mCheckingFuture.cancel(false);
            }
        }
    }

    /**
     * Stores the future of the loading worker.
     *
     * @param future worker future
     */
    void setLoadingFuture(final Future<?> future) {
        synchronized (mMutex) {
            mLoadingFuture = future;

            if (mCancelled) {
                mLoadingFuture.cancel(false);
            }
        }
    }

    /**
     * Notifies the projector that projection is about to start.
     */
    void beginProjecting() {
        // No start callback after cancellation, so a cancelled job never begins a projection.
        if (mCancelled) {
            return;
        }

        mJob.getProjector().onProjectionStart();
    }

    /**
     * Projects one loaded record into the projector callback.
     */
    void project(final Realm realm, final Record record, final Payload payload) {
        // No cancellation check here; callers check isCancelled before each call.
        mJob.getProjector().onProjectRecord(realm, record, payload);
        mProjectedRecordsCount++;
    }

    /**
     * Notifies the projector that projection has finished.
     */
    void endProjecting() {
        // Skipped after cancellation. A job cancelled mid-projection therefore gets
        // onProjectionStart without a matching onProjectionEnd.
        if (mCancelled) {
            return;
        }

        mJob.getProjector().onProjectionEnd();
    }

}
