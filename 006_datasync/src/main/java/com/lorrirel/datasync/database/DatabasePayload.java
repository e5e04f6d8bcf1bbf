/*
 * Pairs a stored payload with its processing state. From outside this class, an instance comes
 * only from unprocessed, which starts at UNPROCESSED. Each later state is a new instance from
 * setProcessingState that holds the same payload reference.
 */
package com.lorrirel.datasync.database;

import com.lorrirel.datasync.repository.processing.DataProcessingState;
import com.lorrirel.datasync.repository.record.payload.Payload;

/**
 * A stored payload and its processing state. Immutable: setProcessingState returns a copy.
 */
public final class DatabasePayload {
    private final Payload mPayload;
    private final DataProcessingState mProcessingState;

    /**
     * Private, so callers must go through unprocessed or setProcessingState.
     */
    private DatabasePayload(Payload payload, DataProcessingState processingState) {
        mPayload = payload;
        mProcessingState = processingState;
    }

    public static DatabasePayload unprocessed(Payload payload) {
        return new DatabasePayload(payload, DataProcessingState.UNPROCESSED);
    }

    public Payload getPayload() {
        return mPayload;
    }

    public DataProcessingState getProcessingState() {
        return mProcessingState;
    }

    public DatabasePayload setProcessingState(DataProcessingState processingState) {
        return new DatabasePayload(mPayload, processingState);
    }

    @Override
    public String toString() {
        // The payload's text, a space, then the state.
        return mPayload + " " + mProcessingState;
    }
}
