/*
 * Callback that consumes a decoded payload object together with its record.
 */
package com.bravivex.datasync.types;

import com.bravivex.datasync.projection.RecordData;

public interface PayloadProcessor<PayloadClass> {
    void processRecordPayload(PayloadClass dataObect, RecordData recordData) throws Throwable;
}
