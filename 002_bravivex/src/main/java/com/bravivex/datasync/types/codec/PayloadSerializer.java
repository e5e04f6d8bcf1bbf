/*
 * Converts a typed payload object into a repository Payload.
 */
package com.bravivex.datasync.types.codec;

import com.lorrirel.datasync.repository.record.payload.Payload;

public interface PayloadSerializer<P> {
    Payload toPayload(P payloadObj) throws Throwable;
}
