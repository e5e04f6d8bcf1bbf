package com.lorrirel.datasync.repository.processing;

import com.lorrirel.datasync.repository.record.payload.Payload;

/**
 * A lower quality payload that a {@link DataProcessor} offers to derive from a base payload.
 */
public interface PayloadComputation {

    Payload compute();
}
