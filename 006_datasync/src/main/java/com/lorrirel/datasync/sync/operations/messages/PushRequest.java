package com.lorrirel.datasync.sync.operations.messages;

import com.lorrirel.datasync.repository.Realm;
import com.lorrirel.datasync.repository.knowledge.PeerKnowledge;
import com.lorrirel.datasync.repository.record.RecordWithPayloads;

import java.util.Collection;
import java.util.Collections;

public class PushRequest implements Request {
    private final Realm mRealm;
    private final Collection<RecordWithPayloads> mRecords;
    private final PeerKnowledge mPeerKnowledge;

    private PushRequest(Realm realm, Collection<RecordWithPayloads> records, PeerKnowledge peerKnowledge) {
        if (realm == null || realm.isNone()) {
            throw new IllegalArgumentException(
                "push request must operate on a realm, given: " + realm);
        }

        mRealm = realm;
        // The view blocks changes through getRecords but, since nothing is copied, still reflects
        // later changes to the caller's collection.
        mRecords = Collections.unmodifiableCollection((records != null) ? records : Collections.emptyList());
        mPeerKnowledge = (peerKnowledge != null) ? peerKnowledge : PeerKnowledge.none();
    }

    public static Builder builder() {
        return new Builder();
    }

    public Realm getRealm() {
        return mRealm;
    }

    public Collection<RecordWithPayloads> getRecords() {
        return mRecords;
    }

    public PeerKnowledge getPeerKnowledge() {
        return mPeerKnowledge;
    }

    public static class Builder {
        private Realm mRealm;
        private Collection<RecordWithPayloads> mRecords;
        private PeerKnowledge mPeerKnowledge;

        public PushRequest build() {
            // Unlike PushQueryRequest's builder, a null realm is passed through unchanged, so the
            // constructor's message shows null rather than none.
            return new PushRequest(
                mRealm,
                (mRecords != null) ? mRecords : Collections.emptyList(),
                (mPeerKnowledge != null) ? mPeerKnowledge : PeerKnowledge.none());
        }

        public Builder setRealm(Realm realm) {
            mRealm = realm;
            return this;
        }

        public Builder setRecords(Collection<RecordWithPayloads> records) {
            mRecords = records;
            return this;
        }

        public Builder setPeerKnowledge(PeerKnowledge peerKnowledge) {
            mPeerKnowledge = peerKnowledge;
            return this;
        }
    }
}
