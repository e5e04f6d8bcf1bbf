package com.lorrirel.datasync.repository.events;

import com.lorrirel.datasync.repository.ReadableRepository;
import com.lorrirel.datasync.repository.Realm;
import com.lorrirel.datasync.repository.record.Record;

/**
 * A record was added to the realm, with new payloads or ones already stored.
 */
public final class RecordAdded implements RepositoryEvent {
    private final ReadableRepository mRepository;
    private final Record mRecord;

    private RecordAdded(ReadableRepository repository, Record record) {
        mRepository = repository;
        mRecord = record;
    }

    public static RecordAdded with(ReadableRepository repository, Record record) {
        return new RecordAdded(repository, record);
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

    @Override
    public String toString() {
        return "RecordAdded{" + getRealm() + ", " + mRecord + "}";
    }
}
