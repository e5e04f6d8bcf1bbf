package com.lorrirel.datasync.repository.events;

import com.lorrirel.datasync.repository.ReadableRepository;
import com.lorrirel.datasync.repository.Realm;
import com.lorrirel.datasync.repository.record.Record;

/**
 * The data processor reported the record as PROCESSED.
 */
public final class RecordProcessed implements RepositoryEvent {
    private final ReadableRepository mRepository;
    private final Record mRecord;

    private RecordProcessed(ReadableRepository repository, Record record) {
        mRepository = repository;
        mRecord = record;
    }

    public static RecordProcessed with(ReadableRepository repository, Record record) {
        return new RecordProcessed(repository, record);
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
        return "RecordProcessed{" + getRealm() + ", " + mRecord + "}";
    }
}
