/*
 * Record event type for the processed state; the private constructor means instances come only
 * from the static with method, which passes repository and record on unchanged.
 */
package com.lorrirel.datasync.repository.events;

import com.lorrirel.datasync.repository.ReadableRepository;
import com.lorrirel.datasync.repository.record.Record;

/**
 * The data processor reported the record as PROCESSED.
 */
public final class RecordProcessed extends RecordEvent {

    private RecordProcessed(ReadableRepository repository, Record record) {
        super(repository, record);
    }

    public static RecordProcessed with(ReadableRepository repository, Record record) {
        return new RecordProcessed(repository, record);
    }
}
