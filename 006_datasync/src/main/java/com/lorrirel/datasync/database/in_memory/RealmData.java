/*
 * Keeps one realm's data in plain hash maps: records by id, their payloads by quality, and merged
 * remote-peer knowledge. putRecord checks an incoming record with payloads, creates an unprocessed
 * entry for an unknown id and adds only payload qualities not yet stored, returning just what it
 * newly added. The processing-state setters replace a stored entry with whatever its
 * setProcessingState returns. Knowledge entries are merged when they share knowing peer, creating
 * peer and quality. Nothing here synchronizes, so callers must order access themselves.
 */
package com.lorrirel.datasync.database.in_memory;

import com.lorrirel.datasync.database.DatabaseException;
import com.lorrirel.datasync.database.DatabasePayload;
import com.lorrirel.datasync.database.DatabaseRecord;
import com.lorrirel.datasync.database.DatabaseRecordWithPayloads;
import com.lorrirel.datasync.peers.PeerId;
import com.lorrirel.datasync.repository.Realm;
import com.lorrirel.datasync.repository.knowledge.RemotePeerKnowledgeEntry;
import com.lorrirel.datasync.repository.processing.DataProcessingState;
import com.lorrirel.datasync.repository.record.Record;
import com.lorrirel.datasync.repository.record.RecordId;
import com.lorrirel.datasync.repository.record.RecordWithPayloads;
import com.lorrirel.datasync.repository.record.payload.Payload;
import com.lorrirel.datasync.repository.record.payload.PayloadsByQuality;
import com.lorrirel.datasync.repository.record.payload.Quality;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.javatuples.Triplet;

class RealmData {
    private final Realm mRealm;
    /**
     * putRecord adds a record and its payload map to mPayloads in the same step, so every id here
     * also has a payload map.
     */
    private final Map<RecordId, DatabaseRecord> mRecords = new HashMap<>();
    private final Map<RecordId, Map<Quality, DatabasePayload>> mPayloads = new HashMap<>();
    /**
     * Keyed by the Triplet from knowledgeEntryKey; only its equality and hash matter, hence the
     * Object key type.
     */
    private final Map<Object, RemotePeerKnowledgeEntry> mRemotePeerKnowledge = new HashMap<>();

    RealmData(Realm realm){
        mRealm = realm;
    }

    Realm getRealm(){
        return mRealm;
    }

    Collection<DatabaseRecord> allRecords(){
        // Returns the map's live values view, so later puts show through it.
        return mRecords.values();
    }

    DatabaseRecord findRecord(RecordId recordId){
        return mRecords.get(recordId);
    }

    Collection<DatabasePayload> getRecordPayloads(RecordId recordId){
        // Precondition: the record must have been put; for an unknown id mPayloads.get yields null
        // and values() throws NullPointerException.
        return mPayloads.get(recordId).values();
    }

    boolean hasRecordPayload(RecordId recordId, Quality quality){
        Map<Quality, DatabasePayload> m = mPayloads.get(recordId);
        return m != null && m.containsKey(quality);
    }

    DatabasePayload getRecordPayload(RecordId recordId, Quality quality){
        // Same precondition as getRecordPayloads; a known record without that quality gives null.
        return mPayloads.get(recordId).get(quality);
    }

    Collection<RemotePeerKnowledgeEntry> allRemotePeerKnowledgeEntries(){
        return mRemotePeerKnowledge.values();
    }

    /**
     * Accepts the input only if a full record is stored or supplied, a supplied record equals any
     * stored one, and at least one payload comes along. Stored payloads win: with quality A stored
     * and A and B incoming, only B is added and the result lists only B's unprocessed payload.
     */
    DatabaseRecordWithPayloads putRecord(RecordWithPayloads record){
        List<DatabasePayload> resultPayloads = new ArrayList<>();

        RecordId recordId = record.getRecordId();
        Record newRecord = record.getRecord();
        DatabaseRecord oldRecord = mRecords.get(recordId);
        PayloadsByQuality additionalPayloads = record.getPayloads();
        Map<Quality, DatabasePayload> newPayloads = mPayloads.get(recordId);

        // An id-only input, whose getRecord is null, can only add payloads to a record that
        // already exists.
        if (oldRecord == null && newRecord == null) {
            throw new DatabaseException("Unable to insert record into database! Expected full record but only found id: " + recordId);
        }

        if (oldRecord != null && newRecord != null && !oldRecord.getRecord().equals(newRecord)){
            throw new DatabaseException("Unable to insert record into database! Tried to add record with different content but same id as an existing record: " + recordId);
        }

        // All three checks run before any map is touched, so a rejected input leaves the realm
        // unchanged.
        if (additionalPayloads == null || additionalPayloads.isEmpty()){
            throw new DatabaseException("Unable to insert record into database! Tried to add record without any payload: " + recordId);
        }

        DatabaseRecord resultRecord;
        if (oldRecord == null) {
            newPayloads = new HashMap<>();
            resultRecord = DatabaseRecord.unprocessed(record.getRecord());
            // The stored and the returned record are two unprocessed values built from the same
            // incoming record.
            mRecords.put(recordId, DatabaseRecord.unprocessed(record.getRecord()));
            mPayloads.put(recordId, newPayloads);
        } else {
            // An existing record keeps its stored processing state; the incoming record may be
            // null here.
            resultRecord = oldRecord;
        }

        for (Payload additionalPayload : additionalPayloads){
            // An existing quality is never overwritten, so its payload keeps its processing state.
            DatabasePayload oldPayload = newPayloads.get(additionalPayload.getQuality());
            if (oldPayload == null){
                DatabasePayload newPayload = DatabasePayload.unprocessed(additionalPayload);
                newPayloads.put(additionalPayload.getQuality(), newPayload);
                resultPayloads.add(newPayload);
            }
        }

        // resultPayloads is empty when every incoming quality was already stored.
        return new DatabaseRecordWithPayloads(mRealm, resultRecord, resultPayloads);
    }

    void setRecordProcessingState(RecordId recordId, DataProcessingState state) {
        DatabaseRecord dbRecord = mRecords.get(recordId);
        if (dbRecord == null){
            throw new DatabaseException("Tried to set processing state of non existing record " + recordId + " to " + state);
        }
        mRecords.put(recordId, dbRecord.setProcessingState(state));
    }

    void setPayloadProcessingState(RecordId recordId, Quality quality, DataProcessingState state) {
        Map<Quality, DatabasePayload> payloads = mPayloads.get(recordId);
        // A missing record and a missing quality both lead to the same exception.
        DatabasePayload dbPayload = payloads != null ? payloads.get(quality) : null;
        if (dbPayload == null){
            throw new DatabaseException("Tried to set processing state of non existing record payload " + recordId + " with " + quality + " to " + state);
        }
        payloads.put(quality, dbPayload.setProcessingState(state));
    }

    void putRemotePeerKnowledgeEntry(RemotePeerKnowledgeEntry e) {
        Object key = knowledgeEntryKey(e);

        RemotePeerKnowledgeEntry oldEntry = mRemotePeerKnowledge.get(key);
        // A repeat key merges only the new entry's record numbers into the stored entry; its other
        // fields come from the first entry stored.
        RemotePeerKnowledgeEntry newEntry = oldEntry != null ? oldEntry.add(e.getRecordNumbers()) : e;
        mRemotePeerKnowledge.put(key, newEntry);
    }

    private Triplet<PeerId, PeerId, Quality> knowledgeEntryKey(RemotePeerKnowledgeEntry e){
        return Triplet.with(e.getKnowingPeer(), e.getCreatingPeer(), e.getQuality());
    }

}
