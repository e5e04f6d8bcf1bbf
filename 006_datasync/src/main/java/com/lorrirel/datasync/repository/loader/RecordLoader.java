package com.lorrirel.datasync.repository.loader;

import com.lorrirel.datasync.database.Database;
import com.lorrirel.datasync.database.DatabasePayload;
import com.lorrirel.datasync.database.DatabaseRecordWithPayloads;
import com.lorrirel.datasync.repository.InternalRepository;
import com.lorrirel.datasync.repository.Realm;
import com.lorrirel.datasync.repository.record.Record;
import com.lorrirel.datasync.repository.record.RecordId;
import com.lorrirel.datasync.repository.record.RecordIdSet;
import com.lorrirel.datasync.repository.record.payload.Payload;
import com.lorrirel.datasync.repository.record.payload.Quality;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Logger;

/**
 * Asynchronous loader for record payloads that are already present in the local database.
 *
 * <p>
 * The loader is not an I/O downloader. It only waits until the requested payloads are available locally and
 * then projects them through the supplied {@link RecordProjector}.
 * </p>
 */
public class RecordLoader {

    /**
     * Logger used by the loader infrastructure.
     */
    private static final Logger logger = Logger.getLogger(InternalRepository.class.getName());

    /**
     * Local database queried for already available payloads.
     */
    private final Database mDatabase;

    /**
     * Single-threaded executor used for availability checks.
     */
    private final ExecutorService mCheckExecutor;

    /**
     * Single-threaded executor used for actual payload loading and projection.
     */
    private final ExecutorService mLoadingExecutor;

    /**
     * Jobs that are waiting for missing records to become available.
     */
    private final Queue<JobState> mPendingQueue;

    /**
     * The listener registered with the database, kept so that shutdown can remove it.
     */
    private final Database.StoreRecordsListener mStoreRecordsListener = this::onDatabaseDidStoreRecords;

    /**
     * Creates a new record loader backed by the supplied database.
     *
     * @param database database used for payload availability and loading
     */
    public RecordLoader(final Database database) {
        mDatabase = database;
        // Every batch the database stores re-checks all pending jobs. This is the only way a job
        // waiting on missing records can reach the loading phase.
        mDatabase.addStoreRecordsListener(mStoreRecordsListener);

        // Single threads run checks and loads one at a time, in submission order. A slow projector
        // delays every later job's loading.
        mCheckExecutor = Executors.newSingleThreadExecutor();
        mLoadingExecutor = Executors.newSingleThreadExecutor();
        // Not thread-safe itself. Every access holds the monitor of this queue.
        mPendingQueue = new LinkedList<>();
    }

    /**
     * Schedules loading and projection of the supplied records.
     *
     * @param quality requested payload quality
     * @param ids     records that should be loaded
     * @param projector callback that will receive projected records
     */
    public void load(final Quality quality, final RecordIdSet ids, final RecordProjector projector) {
        final Job job = new Job(quality, ids, projector);
        final JobState state = new JobState(job);

        // The job is queued before its check is submitted. A record stored while the check runs is
        // then still flagged by onRecordBecameAvailable and not missed.
        synchronized (mPendingQueue) {
            mPendingQueue.add(state);
        }

        //asynchronous availability check queues this job for loading once all records are available
        final Future<?> checkingFuture = mCheckExecutor.submit(() -> checkAvailableRecords(state));
        // The future is stored after submission. If cancel runs in between, setCheckingFuture
        // cancels it.
        state.setCheckingFuture(checkingFuture);
    }

    /**
     * Stops listening to the database and stops both executors; jobs not yet done are dropped.
     */
    public void shutdown() {
        mDatabase.removeStoreRecordsListener(mStoreRecordsListener);
        mCheckExecutor.shutdownNow();
        mLoadingExecutor.shutdownNow();
    }

    /**
     * Cancels a running or queued load job.
     *
     * @param state job state to cancel
     */
    void cancelJob(final JobState state) {
        if (!state.isCancelled()) {
            state.cancel();
            synchronized (mPendingQueue) {
                // Removal stops store events from flagging or enqueueing a cancelled job.
                mPendingQueue.remove(state);
            }
        }
    }

    /**
     * Checks which requested records are already available locally and either enqueues the job for loading
     * or keeps it pending until missing records arrive later.
     *
     * @param state loading job state
     */
    private void checkAvailableRecords(final JobState state) {
        final Job job = state.getJob();
        final Quality quality = job.getQuality();
        final RecordIdSet ids = job.getIds();

        //check which records are available
        final Collection<RecordId> availableRecordIds = mDatabase.checkPayloadAvailability(quality, ids);

        //mark available records
        final boolean allRecordsAvailable = state.flagAsAvailable(availableRecordIds);

        // An empty id set is reported as all available. Such a job is enqueued at once and
        // projects start and end with no records.
        if (allRecordsAvailable) {
            //no need to wait
            maybeEnqueueForLoading(state);
        }
    }

    /**
     * Re-checks all waiting jobs whenever a newly stored record may unblock one of them.
     *
     * @param recordId  stored record id
     * @param quality   stored payload quality
     */
    private void onRecordBecameAvailable(final RecordId recordId, final Quality quality) {
        // Lock order is queue monitor, then the JobState mutex inside flagAsAvailable. cancel()
        // takes only the mutex, so the two cannot deadlock.
        synchronized (mPendingQueue) {
            //mark records as available

            for (Iterator<JobState> it = mPendingQueue.iterator(); it.hasNext(); ) {
                final JobState state = it.next();

                // Only a stored payload of exactly the requested quality counts toward
                // availability.
                if (state.getJob().getQuality().equals(quality)) {
                    final boolean allRecordsAvailable = state.flagAsAvailable(recordId);

                    if (allRecordsAvailable) {
                        //all of this job's records are now available: enqueue for loading
                        it.remove();
                        enqueueForLoading(state);
                    }
                }
            }
        }
    }

    /**
     * Enqueues loading of the supplied job if it is still part of the pending queue.
     *
     * @param state loading job
     */
    private void maybeEnqueueForLoading(final JobState state) {
        synchronized (mPendingQueue) {
            // remove() returns false if a store event already enqueued the job or it was
            // cancelled, so the loading stage is submitted at most once.
            if (mPendingQueue.remove(state)) {
                enqueueForLoading(state);
            }
        }
    }

    /**
     * Submits the loading stage onto the loading executor.
     *
     * @param state loading job
     */
    private void enqueueForLoading(final JobState state) {
        final Future<?> future = mLoadingExecutor.submit(() -> loadRecords(state));
        state.setLoadingFuture(future);
    }

    /**
     * Loads all requested payloads from the database and projects them through the supplied callback.
     *
     * @param state loading job
     */
    private void loadRecords(final JobState state) {
        final Job job = state.getJob();
        final Quality quality = job.getQuality();
        final RecordIdSet ids = job.getIds();

        //start projecting

        if (!state.isCancelled()) {
            state.beginProjecting();
        }

        //now where all of the records are available, load them

        if (!state.isCancelled()) {
            mDatabase.forEachPayload(quality, ids, (realm, record, payload) -> {
                if (!state.isCancelled()) {
                    state.project(realm, record.getRecord(), payload.getPayload());
                }
            });
        }

        //finish projecting

        if (!state.isCancelled()) {
            state.endProjecting();
        }
    }

    private void onDatabaseDidStoreRecords(final Realm realm, final Collection<DatabaseRecordWithPayloads> recordsWithPayloads) {
        // The realm is ignored. Availability is tracked by record id and quality only.
        onDatabaseDidStoreRecords(recordsWithPayloads);
    }

    private void onDatabaseDidStoreRecords(final Collection<DatabaseRecordWithPayloads> recordsWithPayloads) {
        // Re-entering the same monitor in the nested overloads is allowed, because Java monitors
        // are reentrant.
        synchronized (mPendingQueue) {
            for (DatabaseRecordWithPayloads rwps : recordsWithPayloads) {
                onDatabaseDidStoreRecords(rwps);
            }
        }
    }

    private void onDatabaseDidStoreRecords(final DatabaseRecordWithPayloads recordWithPayloads) {
        synchronized (mPendingQueue) {
            final Record record = recordWithPayloads.getRecord().getRecord();
            for (DatabasePayload dbPayload : recordWithPayloads.getPayloads()) {
                final Payload payload = dbPayload.getPayload();
                onDatabaseDidStoreRecords(record, payload);
            }
        }
    }

    private void onDatabaseDidStoreRecords(
            final Record record,
            final Payload payload) {

        final RecordId recordId = record.getId();
        final Quality quality = payload.getQuality();

        onRecordBecameAvailable(recordId, quality);
    }

}
