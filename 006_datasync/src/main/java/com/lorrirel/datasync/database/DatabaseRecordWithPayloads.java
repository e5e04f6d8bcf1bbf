/*
 * Pairs a stored record with its realm and payloads, holding the payload collection as given
 * without copying it; getRecordId reads through the record, so the record must not be null.
 */
package com.lorrirel.datasync.database;

import com.lorrirel.datasync.repository.Realm;
import com.lorrirel.datasync.repository.record.RecordId;

import java.util.Collection;

public class DatabaseRecordWithPayloads {
    private final Realm mRealm;
    private final DatabaseRecord mRecord;
    private final Collection<DatabasePayload> mPayloads;

    public DatabaseRecordWithPayloads(Realm realm, DatabaseRecord record, Collection<DatabasePayload> payloads) {
        mRealm = realm;
        mRecord = record;
        mPayloads = payloads;
    }

    public Realm getRealm() {
        return mRealm;
    }

    public RecordId getRecordId() {
        return mRecord.getRecord().getId();
    }

    public DatabaseRecord getRecord() {
        return mRecord;
    }

    public Collection<DatabasePayload> getPayloads() {
        return mPayloads;
    }

}
