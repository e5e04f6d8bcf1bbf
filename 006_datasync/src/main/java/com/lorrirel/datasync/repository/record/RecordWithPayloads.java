/*
 * Pairs a record id with either the full Record or nothing, plus its payloads. The two factories
 * pick the form: withRecord takes the id from the record itself, so the id and the record always
 * agree, while withRecordId leaves the record null. Payloads are never null in either form, so
 * callers can iterate them without checking.
 */
package com.lorrirel.datasync.repository.record;

import com.lorrirel.datasync.repository.record.payload.PayloadsByQuality;

import java.util.Objects;

/**
 * A record, or only its id, together with payloads. An id-only entry means "the receiver already
 * has this record; here are further payloads for it", so getRecord() is null for it.
 */
public final class RecordWithPayloads {

    private final RecordId mRecordId;
    private final Record mRecord;
    private final PayloadsByQuality mPayloads;

    private RecordWithPayloads(RecordId recordId, Record record, PayloadsByQuality payloads) {
        mRecordId = recordId;
        mRecord = record;
        // A null payload set becomes the shared empty one, so getPayloads, equals, hashCode and
        // toString never meet null.
        mPayloads = (payloads != null) ? payloads : PayloadsByQuality.none();
    }

    public static RecordWithPayloads withRecord(Record record, PayloadsByQuality payloads) {
        // Calling getId on a null record throws NullPointerException here, so this form always
        // holds a record.
        return new RecordWithPayloads(record.getId(), record, payloads);
    }

    public static RecordWithPayloads withRecordId(RecordId recordId, PayloadsByQuality payloads) {
        // Checked because equals, hashCode and toString all use mRecordId.
        if (recordId == null) {
            throw new IllegalArgumentException("recordId must not be null");
        }
        return new RecordWithPayloads(recordId, null, payloads);
    }

    public RecordId getRecordId() {
        return mRecordId;
    }

    /**
     * Null for an id-only entry.
     */
    public Record getRecord() {
        return mRecord;
    }

    public PayloadsByQuality getPayloads() {
        return mPayloads;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RecordWithPayloads that = (RecordWithPayloads) o;
        // Objects.equals is needed because id-only entries hold a null record; an id-only entry
        // never equals a full entry even with the same id and payloads.
        return mRecordId.equals(that.mRecordId) &&
                Objects.equals(mRecord, that.mRecord) &&
                mPayloads.equals(that.mPayloads);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mRecordId, mRecord, mPayloads);
    }

    @Override
    public String toString() {
        // Prints the full record when present and only the id otherwise, followed by the payload
        // list.
        return (mRecord != null ? mRecord.toString() : mRecordId.toString()) + " " + mPayloads;
    }
}
