package com.lorrirel.datasync.database;

import com.lorrirel.datasync.repository.knowledge.RecordKnowledge;
import com.lorrirel.datasync.repository.processing.DataProcessingState;
import com.lorrirel.datasync.repository.record.Channel;
import com.lorrirel.datasync.repository.record.Record;
import com.lorrirel.datasync.repository.record.RecordId;
import com.lorrirel.datasync.repository.record.payload.Quality;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Immutable selection of records and payloads. A null field does not restrict. Set fields must all
 * match:
 * <ul>
 * <li>channels: the record is on at least one of them (so an empty set accepts nothing);</li>
 * <li>minTimestamp, maxTimestamp: inclusive bounds on the record's timestamp;</li>
 * <li>minQuality, maxQuality: inclusive bounds on the payload's quality;</li>
 * <li>processingState: the payload's processing state;</li>
 * <li>restrict: only what it contains is accepted, so RecordKnowledge.none() accepts nothing;</li>
 * <li>exclude: what it contains is rejected.</li>
 * </ul>
 * acceptsPayload applies restrict and exclude to the payload's quality. acceptsRecord applies them
 * to the record at any quality and ignores quality and processing state; a record it rejects while
 * some payload is accepted is one the receiver already has, so only the record id needs sending.
 */
public final class RecordFilter {

    private static final RecordFilter ACCEPT_ALL = new Builder().build();

    private final RecordKnowledge mRestrict;
    private final RecordKnowledge mExclude;
    private final Set<Channel> mChannels;
    private final Quality mMinQuality;
    private final Quality mMaxQuality;
    private final Long mMinTimestamp;
    private final Long mMaxTimestamp;
    private final DataProcessingState mProcessingState;

    private RecordFilter(Builder b) {
        mRestrict = b.mRestrict;
        mExclude = b.mExclude;
        mChannels = (b.mChannels != null) ? Collections.unmodifiableSet(new LinkedHashSet<>(b.mChannels)) : null;
        mMinQuality = b.mMinQuality;
        mMaxQuality = b.mMaxQuality;
        mMinTimestamp = b.mMinTimestamp;
        mMaxTimestamp = b.mMaxTimestamp;
        mProcessingState = b.mProcessingState;
    }

    public static RecordFilter acceptAll() {
        return ACCEPT_ALL;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * A builder holding this filter's values.
     */
    public Builder mutable() {
        return new Builder()
                .setRestrict(mRestrict)
                .setExclude(mExclude)
                .setChannels(mChannels)
                .setMinQuality(mMinQuality)
                .setMaxQuality(mMaxQuality)
                .setMinTimestamp(mMinTimestamp)
                .setMaxTimestamp(mMaxTimestamp)
                .setProcessingState(mProcessingState);
    }

    /**
     * True when no field is set.
     */
    public boolean acceptsAll() {
        return mRestrict == null && mExclude == null && mChannels == null &&
                mMinQuality == null && mMaxQuality == null &&
                mMinTimestamp == null && mMaxTimestamp == null &&
                mProcessingState == null;
    }

    public RecordKnowledge getRestrict() {
        return mRestrict;
    }

    public RecordKnowledge getExclude() {
        return mExclude;
    }

    public Set<Channel> getChannels() {
        return mChannels;
    }

    public Quality getMinQuality() {
        return mMinQuality;
    }

    public Quality getMaxQuality() {
        return mMaxQuality;
    }

    public Long getMinTimestamp() {
        return mMinTimestamp;
    }

    public Long getMaxTimestamp() {
        return mMaxTimestamp;
    }

    public DataProcessingState getProcessingState() {
        return mProcessingState;
    }

    public boolean acceptsRecord(DatabaseRecord dbRecord) {
        Record record = dbRecord.getRecord();
        RecordId id = record.getId();
        return acceptsRecordFields(record) &&
                (mRestrict == null || mRestrict.contains(id)) &&
                (mExclude == null || !mExclude.contains(id));
    }

    public boolean acceptsPayload(DatabaseRecord dbRecord, DatabasePayload dbPayload) {
        Record record = dbRecord.getRecord();
        RecordId id = record.getId();
        Quality quality = dbPayload.getPayload().getQuality();
        return acceptsRecordFields(record) &&
                (mMinQuality == null || quality.compareTo(mMinQuality) >= 0) &&
                (mMaxQuality == null || quality.compareTo(mMaxQuality) <= 0) &&
                (mProcessingState == null || mProcessingState == dbPayload.getProcessingState()) &&
                (mRestrict == null || mRestrict.contains(id, quality)) &&
                (mExclude == null || !mExclude.contains(id, quality));
    }

    private boolean acceptsRecordFields(Record record) {
        if (mMinTimestamp != null && record.getTimestamp() < mMinTimestamp) {
            return false;
        }
        if (mMaxTimestamp != null && record.getTimestamp() > mMaxTimestamp) {
            return false;
        }
        if (mChannels != null && Collections.disjoint(mChannels, record.getChannels())) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "RecordFilter{restrict=" + mRestrict + ", exclude=" + mExclude + ", channels=" + mChannels +
                ", quality=" + mMinQuality + ".." + mMaxQuality +
                ", timestamp=" + mMinTimestamp + ".." + mMaxTimestamp +
                ", processingState=" + mProcessingState + "}";
    }

    /**
     * Every field starts unset (null).
     */
    public static class Builder {
        private RecordKnowledge mRestrict;
        private RecordKnowledge mExclude;
        private Set<Channel> mChannels;
        private Quality mMinQuality;
        private Quality mMaxQuality;
        private Long mMinTimestamp;
        private Long mMaxTimestamp;
        private DataProcessingState mProcessingState;

        public RecordFilter build() {
            return new RecordFilter(this);
        }

        public Builder setRestrict(RecordKnowledge restrict) {
            mRestrict = restrict;
            return this;
        }

        public Builder setExclude(RecordKnowledge exclude) {
            mExclude = exclude;
            return this;
        }

        public Builder setChannels(Set<Channel> channels) {
            mChannels = channels;
            return this;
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

        public Builder setProcessingState(DataProcessingState processingState) {
            mProcessingState = processingState;
            return this;
        }
    }
}
