package com.lorrirel.datasync.repository.events;

import com.lorrirel.datasync.repository.ReadableRepository;
import com.lorrirel.datasync.repository.Realm;
import com.lorrirel.datasync.repository.record.Record;
import com.lorrirel.datasync.repository.record.payload.Payload;

/**
 * A payload was added to the realm, together with its record.
 */
public final class PayloadAdded implements RepositoryEvent {
    private final ReadableRepository mRepository;
    private final Record mRecord;
    private final Payload mPayload;

    private PayloadAdded(ReadableRepository repository, Record record, Payload payload) {
        mRepository = repository;
        mRecord = record;
        mPayload = payload;
    }

    public static PayloadAdded with(ReadableRepository repository, Record record, Payload payload) {
        return new PayloadAdded(repository, record, payload);
    }

    @Override
    public ReadableRepository getRepository() {
        return mRepository;
    }

    @Override
    public Realm getRealm() {
        return mRepository.getRealm();
    }

    public Record getRecord() {
        return mRecord;
    }

    public Payload getPayload() {
        return mPayload;
    }

    @Override
    public String toString() {
        return "PayloadAdded{" + getRealm() + ", " + mRecord + ", " + mPayload + "}";
    }
}
