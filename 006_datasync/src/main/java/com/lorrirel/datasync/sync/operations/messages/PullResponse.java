/*
 * Immutable result of a pull. PullHandler fills it from the repository's filter result and its
 * current peer knowledge. Missing values are replaced when the response is built, so the records
 * are never null. The knowledge update falls back to PeerKnowledge.none().
 */
package com.lorrirel.datasync.sync.operations.messages;

import com.lorrirel.datasync.repository.knowledge.PeerKnowledge;
import com.lorrirel.datasync.repository.record.RecordWithPayloads;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * The records found for a pull, whether more would have matched beyond the limit, and the
 * answering peer's knowledge.
 */
public final class PullResponse implements Response {
    private final Collection<RecordWithPayloads> mRecords;
    /**
     * PullHandler sets this from RecordFilterResult.hasMore. If the builder never sets it, it
     * stays false.
     */
    private final boolean mMoreAvailable;
    private final PeerKnowledge mPeerKnowledgeUpdate;

    /**
     * A null record collection becomes an empty read-only list. A given collection is copied, so
     * changes made to it after build do not alter the response. A null knowledge update becomes
     * PeerKnowledge.none().
     */
    private PullResponse(Collection<RecordWithPayloads> records, boolean moreAvailable, PeerKnowledge peerKnowledgeUpdate) {
        mRecords = Collections.unmodifiableList((records != null) ? new ArrayList<>(records) : new ArrayList<RecordWithPayloads>());
        mMoreAvailable = moreAvailable;
        mPeerKnowledgeUpdate = (peerKnowledgeUpdate != null) ? peerKnowledgeUpdate : PeerKnowledge.none();
    }

    public static Builder builder() {
        return new Builder();
    }

    public Collection<RecordWithPayloads> getRecords() {
        return mRecords;
    }

    public boolean isMoreAvailable() {
        return mMoreAvailable;
    }

    public PeerKnowledge getPeerKnowledgeUpdate() {
        return mPeerKnowledgeUpdate;
    }

    /**
     * Every field is optional here. A builder with nothing set yields no records, false for more
     * available, and the none() knowledge.
     */
    public static class Builder {
        private Collection<RecordWithPayloads> mRecords;
        private boolean mMoreAvailable;
        private PeerKnowledge mPeerKnowledgeUpdate;

        public PullResponse build() {
            return new PullResponse(mRecords, mMoreAvailable, mPeerKnowledgeUpdate);
        }

        public Builder setRecords(Collection<RecordWithPayloads> records) {
            mRecords = records;
            return this;
        }

        public Builder setMoreAvailable(boolean moreAvailable) {
            mMoreAvailable = moreAvailable;
            return this;
        }

        public Builder setPeerKnowledgeUpdate(PeerKnowledge peerKnowledgeUpdate) {
            mPeerKnowledgeUpdate = peerKnowledgeUpdate;
            return this;
        }
    }
}
