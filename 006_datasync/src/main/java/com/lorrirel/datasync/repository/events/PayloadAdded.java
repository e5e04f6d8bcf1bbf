/*
 * Event for one payload added to a realm, carrying repository, record and payload; the constructor
 * is private, so the static with method is the only way to create one.
 */
package com.lorrirel.datasync.repository.events;

import com.lorrirel.datasync.repository.ReadableRepository;
import com.lorrirel.datasync.repository.record.Record;
import com.lorrirel.datasync.repository.record.payload.Payload;

/**
 * A payload was added to the realm, together with its record.
 */
public final class PayloadAdded extends PayloadEvent {

    private PayloadAdded(ReadableRepository repository, Record record, Payload payload) {
        super(repository, record, payload);
    }

    public static PayloadAdded with(ReadableRepository repository, Record record, Payload payload) {
        return new PayloadAdded(repository, record, payload);
    }
}
