package com.lorrirel.datasync.repository.events;

import com.lorrirel.datasync.repository.ReadableRepository;
import com.lorrirel.datasync.repository.Realm;
import com.lorrirel.datasync.repository.record.Record;
import com.lorrirel.datasync.repository.record.payload.Payload;

/**
 * The data processor reported the payload as PROCESSED.
 */
public final class PayloadProcessed implements RepositoryEvent {
    private final ReadableRepository mRepository;
    private final Record mRecord;
    private final Payload mPayload;

    private PayloadProcessed(ReadableRepository repository, Record record, Payload payload) {
        mRepository = repository;
        mRecord = record;
        mPayload = payload;
    }

    public static PayloadProcessed with(ReadableRepository repository, Record record, Payload payload) {
        return new PayloadProcessed(repository, record, payload);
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
        return "PayloadProcessed{" + getRealm() + ", " + mRecord + ", " + mPayload + "}";
    }
}
