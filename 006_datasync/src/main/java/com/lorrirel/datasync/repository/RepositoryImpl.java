/*
 * Realm-bound repository that stores records through FileStorage and Database, keeps an in-memory
 * MyKnowledge summary, runs a DataProcessor over stored items and publishes events. Shared state
 * is read and written under mRealmAccessMonitor; MyKnowledge is built lazily from the database and
 * dropped on clear. addRecords binds input to stored records, passes it through file storage,
 * folds it into knowledge, stores it, posts added events, then processes it. Processing is two
 * passes: records first, then payloads, whose processor callback runs only when their record ended
 * up PROCESSED.
 */
package com.lorrirel.datasync.repository;

import com.lorrirel.datasync.clock.Clock;
import com.lorrirel.datasync.database.Database;
import com.lorrirel.datasync.database.DatabaseException;
import com.lorrirel.datasync.database.DatabasePayload;
import com.lorrirel.datasync.database.DatabaseRecord;
import com.lorrirel.datasync.database.DatabaseRecordCollector;
import com.lorrirel.datasync.database.DatabaseRecordWithPayloads;
import com.lorrirel.datasync.database.RecordFilter;
import com.lorrirel.datasync.database.RecordFilterResult;
import com.lorrirel.datasync.eventbus.EventBus;
import com.lorrirel.datasync.eventbus.EventEmitter;
import com.lorrirel.datasync.eventbus.SimpleEventBus;
import com.lorrirel.datasync.peers.PeerId;
import com.lorrirel.datasync.repository.events.PayloadAdded;
import com.lorrirel.datasync.repository.events.PayloadProcessed;
import com.lorrirel.datasync.repository.events.RecordAdded;
import com.lorrirel.datasync.repository.events.RecordProcessed;
import com.lorrirel.datasync.repository.events.RepositoryCleared;
import com.lorrirel.datasync.repository.events.RepositoryEvent;
import com.lorrirel.datasync.repository.files.FileStorage;
import com.lorrirel.datasync.repository.files.FileStorageFactory;
import com.lorrirel.datasync.repository.files.FileStorageOption;
import com.lorrirel.datasync.repository.knowledge.MyKnowledge;
import com.lorrirel.datasync.repository.knowledge.PeerKnowledge;
import com.lorrirel.datasync.repository.knowledge.RecordKnowledge;
import com.lorrirel.datasync.repository.knowledge.RemotePeerKnowledgeEntry;
import com.lorrirel.datasync.repository.processing.DataProcessingState;
import com.lorrirel.datasync.repository.processing.DataProcessor;
import com.lorrirel.datasync.repository.record.Channel;
import com.lorrirel.datasync.repository.record.Record;
import com.lorrirel.datasync.repository.record.RecordId;
import com.lorrirel.datasync.repository.record.RecordWithPayloads;
import com.lorrirel.datasync.repository.record.payload.Payload;
import com.lorrirel.datasync.repository.record.payload.PayloadsByQuality;
import com.lorrirel.datasync.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

class RepositoryImpl implements InternalRepository {
    private final static Logger logger = Logger.getLogger(InternalRepository.class.getName());

    private final Clock mClock;
    private final Database mDatabase;
    private final Realm mRealm;
    /**
     * Guards database calls for this realm and mMyKnowledge; clear and the first half of
     * addRecords post their events after releasing it.
     */
    private final Object mRealmAccessMonitor = new Object();
    private final FileStorage mFileStorage;

    private final EventBus<RepositoryEvent> mEventBus = new SimpleEventBus<>();

    /**
     * Null until first use and again after clear; getMyKnowledge rebuilds it from the database.
     */
    private MyKnowledge mMyKnowledge = null;
    /**
     * Optional; while null, processRecords returns at once and no processing states change.
     */
    private DataProcessor mDataProcessor;


    private RepositoryImpl(Clock clock, Database database, Realm realm, FileStorageFactory fileStorageFactory) {
        mClock = clock;
        mDatabase = database;
        mRealm = realm;

        mFileStorage = fileStorageFactory.create(realm);
    }

    public static RepositoryImpl create(Clock clock, Database database, Realm realm, FileStorageFactory fileStorageFactory){
        return new RepositoryImpl(clock, database, realm, fileStorageFactory);
    }

    void setDataProcessor(DataProcessor dataProcessor){
        mDataProcessor = dataProcessor;
    }

    @Override
    public Clock getClock(){
        return mClock;
    }

    @Override
    public Realm getRealm(){
        return mRealm;
    }

    @Override
    public PeerId getMyPeerId(){
        return mDatabase.getPeerId();
    }

    @Override
    public EventEmitter<RepositoryEvent> getEvents(){
        return mEventBus;
    }





    /**
     * Lazy build under the lock, so concurrent first callers build it only once.
     */
    private MyKnowledge getMyKnowledge(){
        synchronized(mRealmAccessMonitor) {
            if (mMyKnowledge == null) {
                mMyKnowledge = rebuildMyKnowledgeFromDatabase();
            }
            return mMyKnowledge;
        }
    }

    @Override
    public RecordKnowledge getRecordKnowledge(){
        synchronized(mRealmAccessMonitor) {
            // Knowledge of the own peer id, over all channels.
            return getMyKnowledge().getPeerKnowledge().getForKnowingPeer(getMyPeerId());
        }
    }

    @Override
    public RecordKnowledge getRecordKnowledge(Channel channel){
        synchronized(mRealmAccessMonitor) {
            if (channel == null) {
                return getRecordKnowledge();
            }

            // Narrowed to the own records on that channel; null falls back to all channels above.
            return getMyKnowledge().getOwnRecordKnowledgeByChannel().getForChannel(channel);
        }
    }

    @Override
    public RecordKnowledge getRecordKnowledge(Collection<Channel> channels){
        synchronized(mRealmAccessMonitor) {
            if (channels == null || channels.isEmpty()) {
                return getRecordKnowledge();
            }

            return getMyKnowledge().getOwnRecordKnowledgeByChannel().getForChannels(channels);
        }
    }

    @Override
    public PeerKnowledge getPeerKnowledge() {
        synchronized(mRealmAccessMonitor) {
            return getMyKnowledge().getPeerKnowledge();
        }
    }



    @Override
    public RecordFilterResult findRecords(RecordFilter filter, Integer limit) {
        // A null filter means every record in the realm.
        filter = filter != null ? filter : RecordFilter.acceptAll();

        synchronized(mRealmAccessMonitor) {
            return mDatabase.findRecords(mRealm, filter, limit);
        }
    }



    @Override
    public void newRecord(Set<Channel> channels, long timestamp, Metadata meta, PayloadsByQuality payloads, FileStorageOption payloadTransferOptions){
        synchronized(mRealmAccessMonitor) {
            PeerId createdBy = getMyPeerId();
            long createdAt = mClock.syncedTime();
            long recordNumber = mDatabase.nextRecordNumber();

            Record newRecord = Record.create(recordNumber, createdBy, createdAt, timestamp, channels, meta);
            addRecords(Collections.singletonList(RecordWithPayloads.withRecord(newRecord, payloads)), payloadTransferOptions);
        }
    }

    @Override
    public void clear(){
        synchronized(mRealmAccessMonitor) {
            // Dropping the knowledge makes the next read rebuild it from the now emptied realm.
            mDatabase.deleteRealm(mRealm);
            mMyKnowledge = null;
        }

        mEventBus.post(RepositoryCleared.with(this));
    }



    @Override
    public void addRecords(Collection<RecordWithPayloads> records, FileStorageOption payloadTransferOptions){
        // Empty input returns before any storage, knowledge change or event.
        if (records.isEmpty()) {
            return;
        }

        Collection<RecordWithPayloads> transferedRecords;
        Collection<DatabaseRecordWithPayloads> databaseRecords;

        synchronized(mRealmAccessMonitor) {
            // Known ids get their stored record; unknown ids without a full record map to null.
            Collection<RecordWithPayloads> boundRecords = sanitizeAndBindRecords(records);

            // Everything below uses what file storage returns, not the bound input.
            transferedRecords = mFileStorage.store(boundRecords, payloadTransferOptions);

            MyKnowledge myKnowledge = getMyKnowledge();
            for (RecordWithPayloads rwps : transferedRecords){
                Record record = rwps.getRecord();
                PayloadsByQuality payloads = rwps.getPayloads();
                // addRecordKnowledge returns the updated knowledge, which is assigned to
                // mMyKnowledge only after all items are folded in.
                myKnowledge = myKnowledge.addRecordKnowledge(record, payloads);
            }
            mMyKnowledge = myKnowledge;

            databaseRecords = mDatabase.storeRecords(mRealm, transferedRecords);
        }

        // Added events go out for every transferred item, even payloads the database already held.
        for (RecordWithPayloads r : transferedRecords){
            Record record = r.getRecord();

            if (record != null){
                mEventBus.onEvent(RecordAdded.with(this, record));
            }

            for (Payload payload : r.getPayloads()){
                mEventBus.onEvent(PayloadAdded.with(this, record, payload));
            }
        }

        // Under the lock, as in replayRecords, so that the processing states are written in turn
        // with clear and other writers; with forceReprocessing off, already processed items are
        // skipped.
        synchronized(mRealmAccessMonitor) {
            processRecords(databaseRecords, false);
        }
    }



    @Override
    public void addRemotePeerKnowledge(PeerKnowledge peerKnowledge) {
        // Empty knowledge is skipped, with no memory or database write.
        if (peerKnowledge.isNone()){
            return;
        }
        synchronized(mRealmAccessMonitor) {
            mMyKnowledge = getMyKnowledge().addRemotePeerKnowledge(peerKnowledge);
            mDatabase.storePeerKnowledge(mRealm, peerKnowledge);
        }
    }


    @Override
    public void replayRecords(RecordFilter filter){
        filter = filter != null ? filter : RecordFilter.acceptAll();

        synchronized(mRealmAccessMonitor) {
            DatabaseRecordCollector recordCollector = new DatabaseRecordCollector();
            recordCollector.collect(mDatabase, mRealm, filter);
            Collection<DatabaseRecordWithPayloads> records = recordCollector.getResult();
            // Forced mode treats every collected item as unprocessed, so the processor sees all of
            // them again.
            processRecords(records, true);
        }
    }

    private Collection<RecordWithPayloads> sanitizeAndBindRecords(Collection<RecordWithPayloads> records){
        synchronized(mRealmAccessMonitor) {
            return CollectionUtils.flatMap(records, new CollectionUtils.MapFunc<RecordWithPayloads, RecordWithPayloads>() {
                @Override
                public RecordWithPayloads map(RecordWithPayloads obj) {
                    try {
                        DatabaseRecord dbRecord = mDatabase.findRecord(mRealm, obj.getRecordId());
                        if (dbRecord != null) {
                            // The stored record replaces the incoming one, while the payloads come
                            // from the input.
                            return RecordWithPayloads.withRecord(dbRecord.getRecord(), obj.getPayloads());
                        }
                    } catch (DatabaseException e) {
                        // Ignore, we just continue...
                    }

                    // ... and return what we were given if there was no matching database record or
                    // if findRecord threw an exception
                    return obj.getRecord() != null ? obj : null;
                }
            });
        }
    }


    /**
     * Runs the processor over records, then payloads, writing a state to the database only when it
     * differs from the stored one, and posts the processed events as one batch at the end. Without
     * forceReprocessing, items already PROCESSED are skipped.
     */
    private void processRecords(Collection<DatabaseRecordWithPayloads> records, boolean forceReprocessing){
        DataProcessor dp = mDataProcessor;
        if (dp == null){
            return;
        }

        // Capacity guess only; the list grows as needed.
        int estimatedEntriesCount = records.size() * 3;
        List<RepositoryEvent> events = new ArrayList<>(estimatedEntriesCount);
        Map<RecordId, DataProcessingState> recordProcessingStates = new HashMap<>();

        dp.onProcessingStart();

        // First: process records only
        for (DatabaseRecordWithPayloads rp : records) {
            RecordId recordId = rp.getRecordId();
            DatabaseRecord dbRecord = rp.getRecord();
            DataProcessingState currentDbState = dbRecord.getProcessingState();
            // In forced mode the working state is UNPROCESSED, but currentDbState stays the stored
            // value used to decide whether to write.
            DataProcessingState currentState = !forceReprocessing ? currentDbState : DataProcessingState.UNPROCESSED;

            // The second pass reads this map; a skipped PROCESSED record stays PROCESSED here, so
            // its payloads still run.
            recordProcessingStates.put(recordId, currentState);

            if (currentState == DataProcessingState.PROCESSED){
                continue;
            }

            Record record = dbRecord.getRecord();
            DataProcessingState processingResult = dp.onProcessRecord(mRealm, record);
            // A null result from the processor counts as UNPROCESSED.
            DataProcessingState newState = processingResult != null ? processingResult : DataProcessingState.UNPROCESSED;

            // Forced replay example: stored PROCESSED and result PROCESSED means no write, yet a
            // RecordProcessed event is still added below.
            if (currentDbState != newState){
                mDatabase.setRecordProcessingState(mRealm, record.getId(), newState);
            }

            if (currentState != newState){
                recordProcessingStates.put(recordId, newState);
            }

            if (newState == DataProcessingState.PROCESSED){
                events.add(RecordProcessed.with(this, record));
            }
        }

        // Second: process payloads for all records that are marked as processed
        for (DatabaseRecordWithPayloads rp : records) {
            RecordId recordId = rp.getRecordId();
            DataProcessingState recordState = recordProcessingStates.get(recordId);
            // Only a record PROCESSED in this call lets its payloads reach the processor.
            boolean recordHasBeenProcessed = recordState == DataProcessingState.PROCESSED;
            Record record = rp.getRecord().getRecord();

            for (DatabasePayload dbPayload : rp.getPayloads()){
                DataProcessingState currentDbState = dbPayload.getProcessingState();
                DataProcessingState currentState = !forceReprocessing ? currentDbState : DataProcessingState.UNPROCESSED;

                if (currentState == DataProcessingState.PROCESSED){
                    continue;
                }

                Payload payload = dbPayload.getPayload();
                DataProcessingState newState;
                if (recordHasBeenProcessed) {
                    DataProcessingState processingResult = dp.onProcessPayload(mRealm, record, payload);
                    newState = processingResult != null ? processingResult : DataProcessingState.UNPROCESSED;
                } else {
                    // With the record not processed, the payload is UNPROCESSED; in forced mode a
                    // payload stored as PROCESSED is therefore written back as UNPROCESSED.
                    newState = DataProcessingState.UNPROCESSED;
                }

                if (currentDbState != newState){
                    mDatabase.setPayloadProcessingState(mRealm, recordId, payload.getQuality(), newState);
                }

                if (newState == DataProcessingState.PROCESSED){
                    events.add(PayloadProcessed.with(this, record, payload));
                }
            }
        }

        dp.onProcessingEnd();

        // Events go out after onProcessingEnd, so listeners see the whole run finished.
        mEventBus.post(events);
    }



    /**
     * Starts from empty knowledge for the own peer, adds every stored remote-peer entry, then
     * every stored payload of every record.
     */
    private MyKnowledge rebuildMyKnowledgeFromDatabase(){
        MyKnowledge myKnowledge = MyKnowledge.none(getMyPeerId());

        DatabaseMyKnowledgeBuilder builder = new DatabaseMyKnowledgeBuilder(myKnowledge);
        mDatabase.forEachPeerKnowledgeEntry(mRealm, builder);
        // Visit the payloads of all records.
        RecordFilter filter = RecordFilter.acceptAll();
        mDatabase.forEachPayload(mRealm, filter, builder);

        return builder.getModifiedMyKnowledge();
    }

    /**
     * Visitor for both database walks, folding each visited item into one MyKnowledge that
     * getModifiedMyKnowledge returns afterwards.
     */
    private static class DatabaseMyKnowledgeBuilder implements Database.PeerKnowledgeEntryVisiter, Database.PayloadVisitor {
        private MyKnowledge mMyKnowledge;

        DatabaseMyKnowledgeBuilder(MyKnowledge initial){
            mMyKnowledge = initial;
        }

        MyKnowledge getModifiedMyKnowledge(){
            return mMyKnowledge;
        }

        @Override
        public void onRemotePeerKnowledgeEntry(RemotePeerKnowledgeEntry remotePeerKnowledgeEntry) {
            mMyKnowledge = mMyKnowledge.addRemotePeerKnowledgeEntry(remotePeerKnowledgeEntry);
        }

        @Override
        public void onPayload(Realm realm, DatabaseRecord record, DatabasePayload payload) {
            // Record knowledge is added only per payload, so a stored record with no payloads adds
            // nothing.
            mMyKnowledge = mMyKnowledge.addRecordKnowledge(record.getRecord(), payload.getPayload());
        }
    }

}
