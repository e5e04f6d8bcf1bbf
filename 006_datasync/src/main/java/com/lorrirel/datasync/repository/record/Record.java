package com.lorrirel.datasync.repository.record;

import com.lorrirel.datasync.peers.PeerId;
import com.lorrirel.datasync.repository.Metadata;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Immutable record header. createdAt is the synced clock time of creation, timestamp the time the
 * caller gave. Payloads are held apart from the record, see {@link RecordWithPayloads}. Records
 * are equal when all fields are equal.
 */
public final class Record {

    private final long mNumber;
    private final PeerId mCreatedBy;
    private final long mCreatedAt;
    private final long mTimestamp;
    private final Set<Channel> mChannels;
    private final Metadata mMeta;

    private Record(long number, PeerId createdBy, long createdAt, long timestamp, Set<Channel> channels, Metadata meta) {
        if (createdBy == null) {
            throw new IllegalArgumentException("createdBy must not be null");
        }
        mNumber = number;
        mCreatedBy = createdBy;
        mCreatedAt = createdAt;
        mTimestamp = timestamp;
        // copied, so later changes to the caller's set do not show through
        mChannels = (channels != null && !channels.isEmpty())
                ? Collections.unmodifiableSet(new LinkedHashSet<>(channels))
                : Collections.emptySet();
        mMeta = (meta != null) ? meta : Metadata.none();
    }

    /**
     * Null channels mean no channel and null meta means Metadata.none().
     */
    public static Record create(long number, PeerId createdBy, long createdAt, long timestamp, Set<Channel> channels, Metadata meta) {
        return new Record(number, createdBy, createdAt, timestamp, channels, meta);
    }

    public RecordId getId() {
        return RecordId.create(mCreatedBy, mNumber);
    }

    public long getNumber() {
        return mNumber;
    }

    public PeerId getCreatedBy() {
        return mCreatedBy;
    }

    public long getCreatedAt() {
        return mCreatedAt;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public Set<Channel> getChannels() {
        return mChannels;
    }

    public Metadata getMeta() {
        return mMeta;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Record that = (Record) o;
        return mNumber == that.mNumber &&
                mCreatedAt == that.mCreatedAt &&
                mTimestamp == that.mTimestamp &&
                mCreatedBy.equals(that.mCreatedBy) &&
                mChannels.equals(that.mChannels) &&
                mMeta.equals(that.mMeta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mNumber, mCreatedBy, mCreatedAt, mTimestamp, mChannels, mMeta);
    }

    @Override
    public String toString() {
        return "Record{" + getId() + ", createdAt=" + mCreatedAt + ", timestamp=" + mTimestamp +
                ", channels=" + mChannels + ", meta=" + mMeta + "}";
    }
}
