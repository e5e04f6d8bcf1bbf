package com.lorrirel.datasync.repository.loader;

import com.lorrirel.datasync.repository.record.RecordIdSet;
import com.lorrirel.datasync.repository.record.payload.Quality;

/**
 * Internal state for a single payload load request.
 *
 * <p>
 * This object is the immutable request description stored by {@link RecordLoader}.
 * Runtime progress is tracked separately by {@link JobState}.
 * </p>
 */
class Job {
    
    /**
     * Requested payload quality.
     */
    private final Quality mQuality;

    /**
     * Records to load.
     */
    private final RecordIdSet mIds;

    /**
     * Projector that will receive loaded records and payloads.
     */
    private final RecordProjector mProjector;

    /**
     * Creates a new load request.
     *
     * @param quality   requested payload quality
     * @param ids       records to load
     * @param projector callback that will receive loaded records
     */
    public Job(final Quality quality, final RecordIdSet ids, final RecordProjector projector) {
        // Arguments are stored as given, without null checks. JobState later calls getIds() and
        // RecordLoader compares the quality with equals, so a null ids or quality fails there
        // rather than here.
        mQuality = quality;
        mIds = ids;
        mProjector = projector;
    }

    /**
     * Returns the requested payload quality.
     */
    public Quality getQuality() {
        return mQuality;
    }

    /**
     * Returns the records to load.
     */
    public RecordIdSet getIds() {
        // Returns the set itself. JobState copies its ids into its own set before removing any.
        return mIds;
    }

    /**
     * Returns the projector that will receive the loaded records.
     */
    public RecordProjector getProjector() {
        return mProjector;
    }
}
