package com.lorrirel.datasync.repository.processing;

/**
 * Whether the data processor has handled a record or payload.
 */
public enum DataProcessingState {
    UNPROCESSED, PROCESSED
}
