/*
 * Identifies a record by the peer that created it plus that peer's record number, compared by both
 * parts. This lets it serve as a hash key across peers, and its text form is only for messages.
 */
package com.lorrirel.datasync.repository.record;

import com.lorrirel.datasync.peers.PeerId;

/**
 * Identifies a record across all peers: the peer that created it and the number that peer gave it.
 */
public final class RecordId {

    private final PeerId mCreatingPeer;
    private final long mRecordNumber;

    private RecordId(PeerId creatingPeer, long recordNumber) {
        // Rejecting a null peer here is what lets equals and hashCode dereference mCreatingPeer
        // without null checks.
        if (creatingPeer == null) {
            throw new IllegalArgumentException("creating peer must not be null");
        }
        mCreatingPeer = creatingPeer;
        mRecordNumber = recordNumber;
    }

    public static RecordId create(PeerId creatingPeer, long recordNumber) {
        return new RecordId(creatingPeer, recordNumber);
    }

    public PeerId getCreatingPeer() {
        return mCreatingPeer;
    }

    public long getRecordNumber() {
        return mRecordNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RecordId that = (RecordId) o;
        return mRecordNumber == that.mRecordNumber && mCreatingPeer.equals(that.mCreatingPeer);
    }

    @Override
    public int hashCode() {
        // Long.hashCode folds the high and low 32 bits together, so numbers beyond the int range
        // still spread; for number 5 on peer hash h this gives 31 * h + 5.
        return 31 * mCreatingPeer.hashCode() + Long.hashCode(mRecordNumber);
    }

    /**
     * "&lt;peer&gt;/&lt;number&gt;", for messages only.
     */
    @Override
    public String toString() {
        return mCreatingPeer + "/" + mRecordNumber;
    }
}
