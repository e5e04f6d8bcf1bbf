/*
 * Immutable answer to a push. It carries only the peer knowledge that PushHandler reads from the
 * repository after the pushed records are stored.
 */
package com.lorrirel.datasync.sync.operations.messages;

import com.lorrirel.datasync.repository.knowledge.PeerKnowledge;

/**
 * The answering peer's knowledge after it stored the pushed records.
 */
public final class PushResponse implements Response {
    private final PeerKnowledge mPeerKnowledgeUpdate;

    /**
     * A null update becomes PeerKnowledge.none(), so a builder with nothing set still yields a
     * valid response.
     */
    private PushResponse(PeerKnowledge peerKnowledgeUpdate) {
        mPeerKnowledgeUpdate = (peerKnowledgeUpdate != null) ? peerKnowledgeUpdate : PeerKnowledge.none();
    }

    public static Builder builder() {
        return new Builder();
    }

    public PeerKnowledge getPeerKnowledgeUpdate() {
        return mPeerKnowledgeUpdate;
    }

    public static class Builder {
        private PeerKnowledge mPeerKnowledgeUpdate;

        public PushResponse build() {
            return new PushResponse(mPeerKnowledgeUpdate);
        }

        public Builder setPeerKnowledgeUpdate(PeerKnowledge peerKnowledgeUpdate) {
            mPeerKnowledgeUpdate = peerKnowledgeUpdate;
            return this;
        }
    }
}
