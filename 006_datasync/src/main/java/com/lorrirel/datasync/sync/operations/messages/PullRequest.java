package com.lorrirel.datasync.sync.operations.messages;

import com.lorrirel.datasync.repository.Realm;
import com.lorrirel.datasync.repository.knowledge.PeerKnowledge;
import com.lorrirel.datasync.repository.knowledge.RecordKnowledge;
import com.lorrirel.datasync.repository.record.Channel;
import com.lorrirel.datasync.repository.record.payload.Quality;

import java.util.Set;

public class PullRequest implements Request {
    private final Realm mRealm;
    private final RecordKnowledge mRestrict;
    private final RecordKnowledge mExclude;
    private final Set<Channel> mChannels;
    /**
     * Boxed types let null stand for an unset bound, distinct from any real timestamp such as
     * zero.
     */
    private final Long mMinTimestamp;
    private final Long mMaxTimestamp;
    private final Quality mMinQuality;
    private final Quality mMaxQuality;
    /**
     * Null when no limit was set; the class itself gives no meaning to zero or negative values.
     */
    private final Integer mLimit;
    private final PeerKnowledge mPeerKnowledge;

    /**
     * Parameter order is exclude then restrict, the reverse of the field order; build passes them
     * in this same order, so any reordering must change both places.
     */
    private PullRequest(Realm realm, RecordKnowledge exclude,
                        RecordKnowledge restrict,
                        Quality minQuality, Quality maxQuality,
                        Set<Channel> channels,
                        Long minTimestamp, Long maxTimestamp,
                        Integer limit, PeerKnowledge peerKnowledge) {

        // Example: builder().build() without setRealm passes a null realm and throws here.
        if (realm == null || realm.isNone()) {
            throw new IllegalArgumentException(
                "pull request must operate on a realm, given: " + realm);
        }

        mRealm = realm;
        mRestrict = restrict;
        // Restrict stays null when unset while exclude defaults to none, so only restrict needs a
        // null check by readers.
        mExclude = (exclude != null) ? exclude : RecordKnowledge.none();
        mMinQuality = minQuality;
        mMaxQuality = maxQuality;
        mChannels = channels;
        mMinTimestamp = minTimestamp;
        mMaxTimestamp = maxTimestamp;
        mLimit = limit;
        mPeerKnowledge = (peerKnowledge != null) ? peerKnowledge : PeerKnowledge.none();
    }

    public static Builder builder() {
        return new Builder();
    }

    public Realm getRealm() {
        return mRealm;
    }

    public RecordKnowledge getRestrict() {
        // Returns null when no restriction was set.
        return mRestrict;
    }

    public RecordKnowledge getExclude() {
        return mExclude;
    }

    public Quality getMinQuality() {
        return mMinQuality;
    }

    public Quality getMaxQuality() {
        return mMaxQuality;
    }

    public Set<Channel> getChannels() {
        // Returns the caller's own Set, not a copy, or null when unset.
        return mChannels;
    }

    public Long getMinTimestamp() {
        return mMinTimestamp;
    }

    public Long getMaxTimestamp() {
        return mMaxTimestamp;
    }

    public Integer getLimit() {
        return mLimit;
    }

    public PeerKnowledge getPeerKnowledge() {
        return mPeerKnowledge;
    }

    /**
     * Mutable and unchecked; all validation and defaulting happen in the constructor at build
     * time.
     */
    public static class Builder {

        private Realm mRealm;
        private RecordKnowledge mExclude;
        private RecordKnowledge mRestrict;
        private Quality mMinQuality;
        private Quality mMaxQuality;
        private Set<Channel> mChannels;
        private Long mMinTimestamp;
        private Long mMaxTimestamp;
        private Integer mLimit;
        private PeerKnowledge mPeerKnowledge;

        public PullRequest build() {
            // Each call creates a new request from the builder's current fields, so one builder
            // can produce several requests.
            return new PullRequest(mRealm, mExclude, mRestrict, mMinQuality, mMaxQuality, mChannels, mMinTimestamp, mMaxTimestamp, mLimit, mPeerKnowledge);
        }

        public Builder setRealm(Realm realm) {
            mRealm = realm;
            return this;
        }

        public Builder setChannels(Set<Channel> channels) {
            mChannels = channels;
            return this;
        }

        public Builder setExclude(RecordKnowledge exclude) {
            mExclude = exclude;
            return this;
        }

        public Builder setRestrict(RecordKnowledge restrict) {
            mRestrict = restrict;
            return this;
        }

        /**
         * Example: setQuality(q) sets both minimum and maximum to q, pinning the range to the
         * single value q.
         */
        public Builder setQuality(Quality quality) {
            return setMinQuality(quality).setMaxQuality(quality);
        }

        public Builder setMinQuality(Quality minQuality) {
            mMinQuality = minQuality;
            return this;
        }

        public Builder setMaxQuality(Quality maxQuality) {
            mMaxQuality = maxQuality;
            return this;
        }

        public Builder setMinTimestamp(Long minTimestamp) {
            mMinTimestamp = minTimestamp;
            return this;
        }

        public Builder setMaxTimestamp(Long maxTimestamp) {
            mMaxTimestamp = maxTimestamp;
            return this;
        }

        public Builder setLimit(Integer limit) {
            mLimit = limit;
            return this;
        }

        public Builder setPeerKnowledge(PeerKnowledge peerKnowledge) {
            mPeerKnowledge = peerKnowledge;
            return this;
        }
    }
}
