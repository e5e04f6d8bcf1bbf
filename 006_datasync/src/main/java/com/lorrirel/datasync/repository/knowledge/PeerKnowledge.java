package com.lorrirel.datasync.repository.knowledge;

import com.lorrirel.datasync.peers.PeerId;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Immutable map of knowing peer to the {@link RecordKnowledge} that peer holds. Peers with empty
 * knowledge are not kept. Adding merges by union, so knowledge only grows.
 */
public final class PeerKnowledge {

    private static final PeerKnowledge NONE = new PeerKnowledge(new HashMap<>());

    private final Map<PeerId, RecordKnowledge> mPeers;

    private PeerKnowledge(HashMap<PeerId, RecordKnowledge> peers) {
        mPeers = Collections.unmodifiableMap(peers);
    }

    public static PeerKnowledge none() {
        return NONE;
    }

    public boolean isNone() {
        return mPeers.isEmpty();
    }

    public Set<PeerId> getKnowingPeers() {
        return mPeers.keySet();
    }

    /**
     * RecordKnowledge.none(), never null, for a peer of which nothing is known.
     */
    public RecordKnowledge getForKnowingPeer(PeerId knowingPeer) {
        RecordKnowledge rk = mPeers.get(knowingPeer);
        return rk != null ? rk : RecordKnowledge.none();
    }

    /**
     * Adds to what knowingPeer knows; also the way to build peer knowledge from its parts.
     */
    public PeerKnowledge add(PeerId knowingPeer, RecordKnowledge recordKnowledge) {
        if (recordKnowledge.isNone()) {
            return this;
        }
        HashMap<PeerId, RecordKnowledge> peers = new HashMap<>(mPeers);
        peers.put(knowingPeer, getForKnowingPeer(knowingPeer).add(recordKnowledge));
        return new PeerKnowledge(peers);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return mPeers.equals(((PeerKnowledge) o).mPeers);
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
