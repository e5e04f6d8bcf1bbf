package com.lorrirel.datasync.repository.events;

import com.lorrirel.datasync.repository.ReadableRepository;
import com.lorrirel.datasync.repository.record.Record;

/**
 * A record was added to the realm, with new payloads or ones already stored.
 */
public final class RecordAdded extends RecordEvent {

    private RecordAdded(ReadableRepository repository, Record record) {
        super(repository, record);
    }

    public static RecordAdded with(ReadableRepository repository, Record record) {
        return new RecordAdded(repository, record);
    }
}
