/*
 * Converts a repository Payload back into a typed payload object.
 */
package com.bravivex.datasync.types.codec;

import com.lorrirel.datasync.repository.record.payload.Payload;

public interface PayloadDeserializer<P> {
    P fromPayload(Payload payload) throws Throwable;
}
