package com.lorrirel.datasync.repository.knowledge;

import com.lorrirel.datasync.peers.PeerId;
import com.lorrirel.datasync.repository.record.RecordId;
import com.lorrirel.datasync.repository.record.payload.Quality;
import com.lorrirel.datasync.util.DiscreteRangeSet;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Immutable set of (creating peer, quality, record number) triples: which payloads of which
 * records are known. Every operation returns a new instance. Peers without numbers are not kept,
 * so none() is the only empty knowledge and contains nothing.
 */
public final class RecordKnowledge {

    private static final RecordKnowledge NONE = new RecordKnowledge(new HashMap<>());

    private final Map<PeerId, KnowledgeInfoByQuality> mPeers;

    private RecordKnowledge(HashMap<PeerId, KnowledgeInfoByQuality> peers) {
        mPeers = Collections.unmodifiableMap(peers);
    }

    public static RecordKnowledge none() {
        return NONE;
    }

    public boolean isNone() {
        return mPeers.isEmpty();
    }

    /**
     * The creating peers with at least one known record number.
     */
    public Set<PeerId> getPeers() {
        return mPeers.keySet();
    }

    /**
     * KnowledgeInfoByQuality.none() for a peer without known records.
     */
    public KnowledgeInfoByQuality getForCreatingPeer(PeerId creatingPeer) {
        KnowledgeInfoByQuality kbq = mPeers.get(creatingPeer);
        return kbq != null ? kbq : KnowledgeInfoByQuality.none();
    }

    public boolean contains(RecordId recordId, Quality quality) {
        return getForCreatingPeer(recordId.getCreatingPeer()).contains(quality, recordId.getRecordNumber());
    }

    /**
     * True when the record is known at any quality.
     */
    public boolean contains(RecordId recordId) {
        return getForCreatingPeer(recordId.getCreatingPeer()).contains(recordId.getRecordNumber());
    }

    /**
     * Adds record numbers of one creating peer at one quality; also the way to build knowledge
     * from its parts.
     */
    public RecordKnowledge add(PeerId creatingPeer, Quality quality, DiscreteRangeSet recordNumbers) {
        KnowledgeInfoByQuality old = getForCreatingPeer(creatingPeer);
        KnowledgeInfoByQuality kbq = old.add(quality, recordNumbers);
        return kbq == old ? this : with(creatingPeer, kbq);
    }

    public RecordKnowledge add(RecordId recordId, Quality quality) {
        return add(recordId.getCreatingPeer(), quality, DiscreteRangeSet.point(recordId.getRecordNumber()));
    }

    /**
     * Union.
     */
    public RecordKnowledge add(RecordKnowledge other) {
        if (other.isNone()) {
            return this;
        }
        if (isNone()) {
            return other;
        }
        HashMap<PeerId, KnowledgeInfoByQuality> peers = new HashMap<>(mPeers);
        for (Map.Entry<PeerId, KnowledgeInfoByQuality> e : other.mPeers.entrySet()) {
            peers.put(e.getKey(), getForCreatingPeer(e.getKey()).add(e.getValue()));
        }
        return new RecordKnowledge(peers);
    }

    /**
     * What is known in both.
     */
    public RecordKnowledge intersection(RecordKnowledge other) {
        HashMap<PeerId, KnowledgeInfoByQuality> peers = new HashMap<>();
        for (Map.Entry<PeerId, KnowledgeInfoByQuality> e : mPeers.entrySet()) {
            putIfNotEmpty(peers, e.getKey(), e.getValue().intersection(other.getForCreatingPeer(e.getKey())));
        }
        return peers.isEmpty() ? NONE : new RecordKnowledge(peers);
    }

    /**
     * What is known here but not in other, compared per quality: a record known here at HIGH and
     * in other only at LOW stays in the result at HIGH.
     */
    public RecordKnowledge difference(RecordKnowledge other) {
        if (other.isNone()) {
            return this;
        }
        HashMap<PeerId, KnowledgeInfoByQuality> peers = new HashMap<>();
        for (Map.Entry<PeerId, KnowledgeInfoByQuality> e : mPeers.entrySet()) {
            putIfNotEmpty(peers, e.getKey(), e.getValue().difference(other.getForCreatingPeer(e.getKey())));
        }
        return peers.isEmpty() ? NONE : new RecordKnowledge(peers);
    }

    private RecordKnowledge with(PeerId creatingPeer, KnowledgeInfoByQuality kbq) {
        HashMap<PeerId, KnowledgeInfoByQuality> peers = new HashMap<>(mPeers);
        putIfNotEmpty(peers, creatingPeer, kbq);
        return peers.isEmpty() ? NONE : new RecordKnowledge(peers);
    }

    private static void putIfNotEmpty(Map<PeerId, KnowledgeInfoByQuality> peers, PeerId peer, KnowledgeInfoByQuality kbq) {
        if (kbq.isEmpty()) {
            peers.remove(peer);
        } else {
            peers.put(peer, kbq);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return mPeers.equals(((RecordKnowledge) o).mPeers);
    }

    @Override
    public int hashCode() {
        return mPeers.hashCode();
    }

    @Override
    public String toString() {
        return mPeers.toString();
    }
}
