/*
 * Keeps the whole database in heap maps: one RealmData per realm, created by accessRealm on first
 * touch, plus named counters, peer metadata and the last record number. One monitor guards all of
 * this and is shared with the counters. The listener list has its own lock, and storeRecords calls
 * listeners only after releasing the data monitor. Visitor callbacks, by contrast, run while the
 * monitor is held. Nothing outlives the instance, so shutdown has nothing to release.
 */
package com.lorrirel.datasync.database.in_memory;

import com.lorrirel.datasync.database.Counter;
import com.lorrirel.datasync.database.Database;
import com.lorrirel.datasync.database.DatabasePayload;
import com.lorrirel.datasync.database.DatabaseRecord;
import com.lorrirel.datasync.database.DatabaseRecordWithPayloads;
import com.lorrirel.datasync.database.RecordFilter;
import com.lorrirel.datasync.database.RecordFilterResult;
import com.lorrirel.datasync.database.SimpleRecordFilterResult;
import com.lorrirel.datasync.peers.PeerId;
import com.lorrirel.datasync.repository.Metadata;
import com.lorrirel.datasync.repository.Realm;
import com.lorrirel.datasync.repository.knowledge.KnowledgeInfo;
import com.lorrirel.datasync.repository.knowledge.KnowledgeInfoByQuality;
import com.lorrirel.datasync.repository.knowledge.PeerKnowledge;
import com.lorrirel.datasync.repository.knowledge.RecordKnowledge;
import com.lorrirel.datasync.repository.knowledge.RemotePeerKnowledgeEntry;
import com.lorrirel.datasync.repository.processing.DataProcessingState;
import com.lorrirel.datasync.repository.record.RecordId;
import com.lorrirel.datasync.repository.record.RecordIdSet;
import com.lorrirel.datasync.repository.record.RecordWithPayloads;
import com.lorrirel.datasync.repository.record.payload.PayloadsByQuality;
import com.lorrirel.datasync.repository.record.payload.Quality;
import com.lorrirel.datasync.util.DiscreteRangeSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InMemoryDatabase implements Database {

    /**
     * Shared with every InMemoryCounter handed out by getCounter, so counters and realm data lock
     * on the same monitor.
     */
    private final Object mAccessMonitor = new Object();
    private final PeerId mPeerId;
    private final List<StoreRecordsListener> mStoreRecordsListeners = new ArrayList<>();
    private final Map<Realm, RealmData> mData = new HashMap<>();
    private final Map<String, Long> mCounters = new HashMap<>();

    /**
     * Last number handed out. nextRecordNumber pre-increments, so starting at 0 the first record
     * gets 1, and starting at 41 it gets 42.
     */
    private long mLastRecordNumber = 0;
    private Metadata mPeerMeta;


    /**
     * Passing a lastRecordNumber lets numbering resume after numbers already used.
     */
    public InMemoryDatabase(PeerId peerId, long lastRecordNumber) {
        mPeerId = peerId;
        mLastRecordNumber = lastRecordNumber;
    }


    /**
     * Fresh database with a random peer id, numbering records from 1.
     */
    public InMemoryDatabase() {
        this(PeerId.random(), 0);
    }


    @Override
    public void shutdown() {
        // nothing to close
    }


    @Override
    public PeerId getPeerId() {
        return mPeerId;
    }


    @Override
    public void storePeerMeta(Metadata meta) {
        synchronized (mAccessMonitor) {
            mPeerMeta = meta;
        }
    }


    @Override
    public Metadata getPeerMeta() {
        synchronized (mAccessMonitor) {
            return mPeerMeta;
        }
    }

    @Override
    public Counter getCounter(String counterName) {
        return new InMemoryCounter(mAccessMonitor, mCounters, counterName);
    }


    @Override
    public void forEachRealm(RealmVisitor visitor) {
        synchronized (mAccessMonitor) {
            // Iterates a copy of the keys. The monitor is reentrant, so a visitor calling
            // deleteRealm on this thread would otherwise change the map mid-iteration and trigger
            // ConcurrentModificationException.
            for (Realm realm : new ArrayList<>(mData.keySet())) {
                visitor.onRealm(realm);
            }
        }
    }


    @Override
    public void deleteRealm(Realm realm) {
        synchronized (mAccessMonitor) {
            // A later call naming this realm recreates it empty through accessRealm.
            mData.remove(realm);
        }
    }


    @Override
    public void deleteAllRealms() {
        synchronized (mAccessMonitor) {
            mData.clear();
        }
    }


    @Override
    public long nextRecordNumber() {
        synchronized (mAccessMonitor) {
            return ++mLastRecordNumber;
        }
    }


    @Override
    public Collection<DatabaseRecordWithPayloads> storeRecords(Realm realm, Collection<RecordWithPayloads> records) {
        // Results are built under the data monitor. Listeners then get the very list returned to
        // the caller, outside that monitor, so they run without the data lock held.
        List<DatabaseRecordWithPayloads> res = new ArrayList<>(records.size());
        synchronized (mAccessMonitor) {
            // Storing into an unknown realm creates it.
            RealmData rd = accessRealm(realm);
            for (RecordWithPayloads record : records) {
                res.add(rd.putRecord(record));
            }
        }

        synchronized (mStoreRecordsListeners) {
            for (StoreRecordsListener listener : mStoreRecordsListeners) {
                listener.onStoreRecords(realm, res);
            }
        }
        return res;
    }


    @Override
    public void setRecordProcessingState(Realm realm, RecordId recordId, DataProcessingState processingState) {
        synchronized (mAccessMonitor) {
            // Like every realm lookup here, this creates an empty realm if none exists, even for
            // reads such as findRecord.
            RealmData rd = accessRealm(realm);
            rd.setRecordProcessingState(recordId, processingState);
        }
    }


    @Override
    public void setPayloadProcessingState(Realm realm, RecordId recordId, Quality quality, DataProcessingState processingState) {
        synchronized (mAccessMonitor) {
            RealmData rd = accessRealm(realm);
            rd.setPayloadProcessingState(recordId, quality, processingState);
        }
    }


    @Override
    public DatabaseRecord findRecord(Realm realm, RecordId recordId) {
        synchronized (mAccessMonitor) {
            RealmData rd = accessRealm(realm);
            return rd.findRecord(recordId);
        }
    }


    /**
     * limit caps accepted payloads, not records: each accepted payload raises total, but only the
     * first limit of them raise count and are returned. A record that fails the filter itself but
     * has accepted payloads is returned by id only. A record with no accepted payload is dropped.
     */
    @Override
    public RecordFilterResult findRecords(Realm realm, RecordFilter filter, Integer limit) {
        synchronized (mAccessMonitor) {
            RealmData rd = accessRealm(realm);

            List<RecordWithPayloads> records = new LinkedList<>();

            int count = 0;
            int total = 0;

            for (DatabaseRecord record : rd.allRecords()) {
                boolean acceptsRecord = filter.acceptsRecord(record);
                RecordId recordId = record.getRecord().getId();

                PayloadsByQuality payloads = PayloadsByQuality.none();
                for (DatabasePayload payload : rd.getRecordPayloads(recordId)) {
                    if (filter.acceptsPayload(record, payload)) {
                        if (limit == null || count < limit) {
                            payloads = payloads.add(payload.getPayload());
                            count ++;
                        }
                        total ++;
                    }
                }

                if (!payloads.isEmpty()) {
                    records.add(acceptsRecord ?
                            RecordWithPayloads.withRecord(record.getRecord(), payloads) :
                            RecordWithPayloads.withRecordId(recordId, payloads));
                }

                // Stops only once an extra accepted payload proves more exist. Example with limit
                // 2 and record A holding 3 accepted payloads: count ends at 2 and total at 3, so A
                // is returned with 2 payloads, the loop breaks and hasMore is true. If the limit
                // is hit exactly, scanning goes on until another accepted payload shows up or the
                // records run out.
                if (limit != null && count == limit && total > count) {
                    break;
                }
            }

            boolean hasMore = total > count;

            return new SimpleRecordFilterResult(records, hasMore);
        }
    }


    @Override
    public void forEachPayload(Realm realm, RecordFilter filter, PayloadVisitor visiter) {
        synchronized (mAccessMonitor) {
            RealmData rd = accessRealm(realm);

            for (DatabaseRecord record : accessRealm(realm).allRecords()) {

                for (DatabasePayload payload : rd.getRecordPayloads(record.getRecord().getId())) {
                    if (filter.acceptsPayload(record, payload)) {
                        visiter.onPayload(realm, record, payload);
                    }
                }
            }
        }
    }


    /**
     * Searches every realm. The result is a set, so an id held in several realms is reported once,
     * and only ids with a payload of that quality are included.
     */
    @Override
    public Collection<RecordId> checkPayloadAvailability(Quality quality, RecordIdSet ids) {
        Set<RecordId> res = new HashSet<>();

        synchronized (mAccessMonitor) {
            for (RealmData rd : mData.values()) {
                for (DatabaseRecord dbRec : rd.allRecords()) {
                    RecordId id = dbRec.getRecord().getId();

                    if (ids.contains(id)) {
                        if (rd.hasRecordPayload(id, quality)) {
                            res.add(id);
                        }
                    }
                }
            }
        }

        return res;
    }


    @Override
    public void forEachPayload(Quality quality, RecordIdSet ids, PayloadVisitor visiter) {

        // A null visitor returns before the monitor is taken.
        if (visiter == null) {
            return;
        }

        synchronized (mAccessMonitor) {

            for (RealmData rd : mData.values()) {
                Realm realm = rd.getRealm();

                for (DatabaseRecord dbRec : rd.allRecords()) {
                    RecordId id = dbRec.getRecord().getId();

                    if (ids.contains(id)) {
                        // No hasRecordPayload check precedes this, so the visitor is called for
                        // every matching id with whatever getRecordPayload returns for that
                        // quality.
                        DatabasePayload dbPayload = rd.getRecordPayload(id, quality);

                        visiter.onPayload(realm, dbRec, dbPayload);
                    }
                }
            }
        }
    }


    @Override
    public void addStoreRecordsListener(StoreRecordsListener listener) {
        // List semantics: adding a listener twice makes it fire twice per batch, and remove drops
        // one occurrence.
        synchronized (mStoreRecordsListeners) {
            mStoreRecordsListeners.add(listener);
        }
    }


    @Override
    public void removeStoreRecordsListener(StoreRecordsListener listener) {
        synchronized (mStoreRecordsListeners) {
            mStoreRecordsListeners.remove(listener);
        }
    }


    @Override
    public void storePeerKnowledge(Realm realm, PeerKnowledge peerKnowledge) {
        // PeerKnowledge is not stored as a whole; it is split into RemotePeerKnowledgeEntry objects.

        synchronized (mAccessMonitor) {
            RealmData rd = accessRealm(realm);

            // Each combination of knowing peer, creating peer and quality becomes one entry
            // carrying that combination's record numbers. For example, knowledge from peer K about
            // creator C at two qualities yields two entries.
            for (PeerId knowingPeer : peerKnowledge.getKnowingPeers()) {
                RecordKnowledge recordKnowledge = peerKnowledge.getForKnowingPeer(knowingPeer);

                for (PeerId creatingPeer : recordKnowledge.getPeers()) {
                    KnowledgeInfoByQuality kbq = recordKnowledge.getForCreatingPeer(creatingPeer);

                    for (Quality quality : kbq.getQualities()) {
                        KnowledgeInfo knowledgeInfo = kbq.get(quality);

                        DiscreteRangeSet recordNumbers = knowledgeInfo.getRecordNumbers();

                        RemotePeerKnowledgeEntry entry = new RemotePeerKnowledgeEntry(knowingPeer, creatingPeer, quality, recordNumbers);

                        rd.putRemotePeerKnowledgeEntry(entry);
                    }
                }
            }
        }
    }


    @Override
    public void forEachPeerKnowledgeEntry(Realm realm, PeerKnowledgeEntryVisiter visiter) {
        synchronized (mAccessMonitor) {
            // Visits the realm's entries under the monitor; an unknown realm is created empty
            // first.
            for (RemotePeerKnowledgeEntry entry : accessRealm(realm).allRemotePeerKnowledgeEntries()) {
                visiter.onRemotePeerKnowledgeEntry(entry);
            }
        }
    }


    /**
     * Callers must already hold mAccessMonitor, since the lookup and put are not locked here.
     * Never returns null: a missing realm gets a new RealmData stored under it.
     */
    private RealmData accessRealm(Realm realm) {
        RealmData d = mData.get(realm);
        if (d == null) {
            d = new RealmData(realm);
            mData.put(realm, d);
        }
        return d;
    }

}
