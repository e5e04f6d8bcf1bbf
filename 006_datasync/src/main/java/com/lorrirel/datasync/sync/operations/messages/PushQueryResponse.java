/*
 * Immutable answer to a push query. PushQueryHandler builds it from what the client can provide,
 * minus what the repository already holds, together with the repository's peer knowledge.
 */
package com.lorrirel.datasync.sync.operations.messages;

import com.lorrirel.datasync.repository.knowledge.PeerKnowledge;
import com.lorrirel.datasync.repository.knowledge.RecordKnowledge;

/**
 * The records the answering peer wants out of those offered, and its knowledge. A null desired
 * knowledge means no restriction; none means nothing is wanted.
 */
public final class PushQueryResponse implements Response {
    private final RecordKnowledge mDesired;
    private final PeerKnowledge mPeerKnowledgeUpdate;

    /**
     * The desired knowledge is stored as given, null included, because null has its own meaning
     * for readers. Only a missing knowledge update is replaced by PeerKnowledge.none().
     */
    private PushQueryResponse(RecordKnowledge desired, PeerKnowledge peerKnowledgeUpdate) {
        mDesired = desired;
        mPeerKnowledgeUpdate = (peerKnowledgeUpdate != null) ? peerKnowledgeUpdate : PeerKnowledge.none();
    }

    public static Builder builder() {
        return new Builder();
    }

    public RecordKnowledge getDesired() {
        return mDesired;
    }

    public PeerKnowledge getPeerKnowledgeUpdate() {
        return mPeerKnowledgeUpdate;
    }

    /**
     * setDesired is optional. Leaving it unset gives a null desired value, which means no
     * restriction, not nothing wanted.
     */
    public static class Builder {
        private RecordKnowledge mDesired;
        private PeerKnowledge mPeerKnowledgeUpdate;

        public PushQueryResponse build() {
            return new PushQueryResponse(mDesired, mPeerKnowledgeUpdate);
        }

        public Builder setDesired(RecordKnowledge desired) {
            mDesired = desired;
            return this;
        }

        public Builder setPeerKnowledgeUpdate(PeerKnowledge peerKnowledgeUpdate) {
            mPeerKnowledgeUpdate = peerKnowledgeUpdate;
            return this;
        }
    }
}
