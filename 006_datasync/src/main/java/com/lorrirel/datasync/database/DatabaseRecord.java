/*
 * Pairs a stored record with its processing state. Callers obtain one only through unprocessed,
 * which starts at UNPROCESSED. setProcessingState builds a new instance around the same record
 * reference, so each instance keeps one state for its lifetime.
 */
package com.lorrirel.datasync.database;

import com.lorrirel.datasync.repository.processing.DataProcessingState;
import com.lorrirel.datasync.repository.record.Record;

/**
 * A stored record and its processing state. Immutable: setProcessingState returns a copy.
 */
public final class DatabaseRecord {
    private final Record mRecord;
    private final DataProcessingState mProcessingState;

    private DatabaseRecord(Record record, DataProcessingState processingState) {
        mRecord = record;
        mProcessingState = processingState;
    }

    public static DatabaseRecord unprocessed(Record record) {
        return new DatabaseRecord(record, DataProcessingState.UNPROCESSED);
    }

    public Record getRecord() {
        return mRecord;
    }

    public DataProcessingState getProcessingState() {
        return mProcessingState;
    }

    /**
     * The original keeps its old state, so callers must use the returned instance.
     */
    public DatabaseRecord setProcessingState(DataProcessingState processingState) {
        return new DatabaseRecord(mRecord, processingState);
    }

    @Override
    public String toString() {
        return mRecord + " " + mProcessingState;
    }
}
