package com.lorrirel.datasync.sync.operations.messages;

import com.lorrirel.datasync.repository.Realm;
import com.lorrirel.datasync.repository.knowledge.PeerKnowledge;
import com.lorrirel.datasync.repository.knowledge.RecordKnowledge;

public class PushQueryRequest implements Request {
    private final Realm mRealm;
    private final RecordKnowledge mCanProvide;
    private final PeerKnowledge mPeerKnowledge;

    private PushQueryRequest(Realm realm, RecordKnowledge canProvide, PeerKnowledge peerKnowledge) {
        if (realm == null || realm.isNone()) {
            throw new IllegalArgumentException(
                "push query request must operate on a realm, given: " + realm);
        }

        mRealm = realm;
        // These defaults repeat the builder's, so the constructor stores a non-null value even if
        // passed null.
        mCanProvide = (canProvide != null) ? canProvide : RecordKnowledge.none();
        mPeerKnowledge = (peerKnowledge != null) ? peerKnowledge : PeerKnowledge.none();
    }

    public static Builder builder() {
        return new Builder();
    }

    public Realm getRealm() {
        return mRealm;
    }

    public RecordKnowledge getCanProvide() {
        return mCanProvide;
    }

    public PeerKnowledge getPeerKnowledge() {
        return mPeerKnowledge;
    }

    public static class Builder {
        private Realm mRealm;
        private RecordKnowledge mCanProvide;
        private PeerKnowledge mPeerKnowledge;

        public PushQueryRequest build() {
            // An unset realm becomes Realm.none(), which the constructor rejects, so omitting
            // setRealm still throws IllegalArgumentException.
            return new PushQueryRequest(
                (mRealm != null) ? mRealm : Realm.none(),
                (mCanProvide != null) ? mCanProvide : RecordKnowledge.none(),
                (mPeerKnowledge != null) ? mPeerKnowledge : PeerKnowledge.none());
        }

        public Builder setRealm(Realm realm) {
            mRealm = realm;
            return this;
        }

        public Builder setCanProvide(RecordKnowledge canProvide) {
            mCanProvide = canProvide;
            return this;
        }

        public Builder setPeerKnowledge(PeerKnowledge peerKnowledge) {
            mPeerKnowledge = peerKnowledge;
            return this;
        }
    }
}
