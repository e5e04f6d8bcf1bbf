package com.lorrirel.datasync.repository.knowledge;

import com.lorrirel.datasync.peers.PeerId;
import com.lorrirel.datasync.repository.record.payload.Quality;
import com.lorrirel.datasync.util.DiscreteRangeSet;

/**
 * One flat row of {@link PeerKnowledge}: the record numbers of creatingPeer that knowingPeer knows
 * at one quality.
 */
public final class RemotePeerKnowledgeEntry {

    private final PeerId mKnowingPeer;
    private final PeerId mCreatingPeer;
    private final Quality mQuality;
    private final DiscreteRangeSet mRecordNumbers;

    public RemotePeerKnowledgeEntry(PeerId knowingPeer, PeerId creatingPeer, Quality quality, DiscreteRangeSet recordNumbers) {
        mKnowingPeer = knowingPeer;
        mCreatingPeer = creatingPeer;
        mQuality = quality;
        mRecordNumbers = recordNumbers;
    }

    public PeerId getKnowingPeer() {
        return mKnowingPeer;
    }

    public PeerId getCreatingPeer() {
        return mCreatingPeer;
    }

    public Quality getQuality() {
        return mQuality;
    }

    public DiscreteRangeSet getRecordNumbers() {
        return mRecordNumbers;
    }

    /**
     * A new entry for the same peers and quality holding the union of the numbers.
     */
    public RemotePeerKnowledgeEntry add(DiscreteRangeSet recordNumbers) {
        return new RemotePeerKnowledgeEntry(mKnowingPeer, mCreatingPeer, mQuality, mRecordNumbers.add(recordNumbers));
    }

    @Override
    public String toString() {
        return mKnowingPeer + " knows " + mCreatingPeer + "/" + mQuality + ": " + mRecordNumbers;
    }
}
