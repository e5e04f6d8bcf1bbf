/*
 * Base of the record events, adding one record to the repository a RepositoryEvent holds; the
 * package-private constructor limits subclasses to this package.
 */
package com.lorrirel.datasync.repository.events;

import com.lorrirel.datasync.repository.ReadableRepository;
import com.lorrirel.datasync.repository.record.Record;

/**
 * An event about one record of a realm.
 */
public abstract class RecordEvent extends RepositoryEvent {
    private final Record mRecord;

    RecordEvent(ReadableRepository repository, Record record) {
        super(repository);
        mRecord = record;
    }

    public Record getRecord() {
        return mRecord;
    }

    /**
     * Returns the record led by a comma, so toString reads like RecordAdded{realm, record}.
     */
    @Override
    String details() {
        return ", " + mRecord;
    }
}
