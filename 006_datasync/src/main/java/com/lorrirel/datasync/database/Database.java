/*
 * Storage contract the sync layer builds on. It covers the local peer id and its metadata, named
 * counters and a record number source. It also holds per-realm records with payloads keyed by
 * quality, their processing states, and per-realm knowledge of which record numbers remote peers
 * hold. Bulk reads are visitor-based: the caller passes a callback that is invoked for each realm,
 * payload or knowledge entry. Listeners registered through addStoreRecordsListener observe each
 * batch written through storeRecords.
 */
package com.lorrirel.datasync.database;

import com.lorrirel.datasync.peers.PeerId;
import com.lorrirel.datasync.repository.Metadata;
import com.lorrirel.datasync.repository.Realm;
import com.lorrirel.datasync.repository.knowledge.PeerKnowledge;
import com.lorrirel.datasync.repository.knowledge.RemotePeerKnowledgeEntry;
import com.lorrirel.datasync.repository.processing.DataProcessingState;
import com.lorrirel.datasync.repository.record.RecordId;
import com.lorrirel.datasync.repository.record.RecordIdSet;
import com.lorrirel.datasync.repository.record.RecordWithPayloads;
import com.lorrirel.datasync.repository.record.payload.Quality;

import java.util.Collection;

public interface Database {

    void shutdown();

    PeerId getPeerId();


    // =======================================================================
    // Meta
    // =======================================================================

    void storePeerMeta(Metadata meta);


    Metadata getPeerMeta();

    // =======================================================================
    // Others
    // =======================================================================

    Counter getCounter(String counterName);


    /**
     * Called by forEachRealm once for each realm currently stored.
     */
    interface RealmVisitor {
        void onRealm(Realm realm);
    }


    void forEachRealm(RealmVisitor visitor);


    // =======================================================================
    // Delete All
    // =======================================================================

    void deleteRealm(Realm realm);


    /**
     * In InMemoryDatabase this clears only realm data; peer metadata, counters and the record
     * number are kept.
     */
    void deleteAllRealms();


    // =======================================================================
    // Records and Payloads
    // =======================================================================

    long nextRecordNumber();


    /**
     * Store record and payloads to database.
     *
     * @return all DatabaseRecord and DatabasePayload objects that have been pushed into the database.
     * <p>
     * The returned objects all have been processed by {@link Database.StoreRecordsListener}s.
     */
    Collection<DatabaseRecordWithPayloads> storeRecords(Realm realm, Collection<RecordWithPayloads> records);


    /**
     * Processing state is tracked per record here and, through the next method, per payload, which
     * is addressed by record id plus quality.
     */
    void setRecordProcessingState(Realm realm, RecordId recordId, DataProcessingState processingState);

    void setPayloadProcessingState(Realm realm, RecordId recordId, Quality quality, DataProcessingState processingState);


    DatabaseRecord findRecord(Realm realm, RecordId recordId);

    /**
     * limit may be null; InMemoryDatabase reads null as no limit and counts the limit in payloads,
     * not records.
     */
    RecordFilterResult findRecords(Realm realm, RecordFilter filter, Integer limit);


    interface RecordVisiter {
        void onRecord(DatabaseRecord record);
    }


    /**
     * Receives the realm with every call because the quality-and-ids overload of forEachPayload
     * spans all realms.
     */
    public static interface PayloadVisitor {
        void onPayload(Realm realm, DatabaseRecord record, DatabasePayload payload);
    }

    /**
     * Loads all payloads in the realm that are accepted by filter.
     */
    void forEachPayload(Realm realm, RecordFilter filter, PayloadVisitor visiter);


    // =======================================================================
    // Payload availability
    // =======================================================================

    Collection<RecordId> checkPayloadAvailability(Quality quality, RecordIdSet ids);


    /**
     * Has no realm argument: the ids are looked up in every realm.
     */
    void forEachPayload(Quality quality, RecordIdSet ids, PayloadVisitor visiter);


    // =======================================================================
    // StoreRecordsListener
    // =======================================================================

    interface StoreRecordsListener {
        /**
         * Receives the same batch that storeRecords returns, after it has been stored.
         */
        void onStoreRecords(Realm realm, Collection<DatabaseRecordWithPayloads> records);
    }


    void addStoreRecordsListener(StoreRecordsListener listener);


    void removeStoreRecordsListener(StoreRecordsListener listener);


    // =======================================================================
    // PeerKnowledge
    // =======================================================================

    void storePeerKnowledge(Realm realm, PeerKnowledge peerKnowledge);


    /**
     * Called once per stored entry; each entry names a knowing peer, a creating peer, a quality
     * and a set of record numbers.
     */
    interface PeerKnowledgeEntryVisiter {
        void onRemotePeerKnowledgeEntry(RemotePeerKnowledgeEntry remotePeerKnowledgeEntry);
    }


    void forEachPeerKnowledgeEntry(Realm realm, PeerKnowledgeEntryVisiter visiter);
}
