/*
 * Base of the payload events, adding one payload to what a record event holds; its constructor is
 * package-private, so only event classes in this package can extend it.
 */
package com.lorrirel.datasync.repository.events;

import com.lorrirel.datasync.repository.ReadableRepository;
import com.lorrirel.datasync.repository.record.Record;
import com.lorrirel.datasync.repository.record.payload.Payload;

/**
 * An event about one payload of a record of a realm.
 */
public abstract class PayloadEvent extends RecordEvent {
    private final Payload mPayload;

    PayloadEvent(ReadableRepository repository, Record record, Payload payload) {
        super(repository, record);
        mPayload = payload;
    }

    public Payload getPayload() {
        return mPayload;
    }

    /**
     * Appends the payload after the record part, so toString reads like PayloadAdded{realm,
     * record, payload}.
     */
    @Override
    String details() {
        return super.details() + ", " + mPayload;
    }
}
