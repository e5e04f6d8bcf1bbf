/*
 * Payload event type for the processed state, holding repository, record and payload; its
 * constructor is private, so instances come only from the static with method, which passes all
 * three on unchanged.
 */
package com.lorrirel.datasync.repository.events;

import com.lorrirel.datasync.repository.ReadableRepository;
import com.lorrirel.datasync.repository.record.Record;
import com.lorrirel.datasync.repository.record.payload.Payload;

/**
 * The data processor reported the payload as PROCESSED.
 */
public final class PayloadProcessed extends PayloadEvent {

    private PayloadProcessed(ReadableRepository repository, Record record, Payload payload) {
        super(repository, record, payload);
    }

    public static PayloadProcessed with(ReadableRepository repository, Record record, Payload payload) {
        return new PayloadProcessed(repository, record, payload);
    }
}
