package com.lorrirel.datasync.repository.processing;

import com.lorrirel.datasync.repository.Realm;
import com.lorrirel.datasync.repository.record.Record;
import com.lorrirel.datasync.repository.record.payload.Payload;
import com.lorrirel.datasync.repository.record.payload.Quality;

/**
 * Receives records and payloads as they are added or replayed. One processing run is framed by
 * onProcessingStart and onProcessingEnd; in between every record comes first, then the payloads of
 * the records that were processed. A null state counts as UNPROCESSED.
 */
public interface DataProcessor {

    void onProcessingStart();

    DataProcessingState onProcessRecord(Realm realm, Record record);

    DataProcessingState onProcessPayload(Realm realm, Record record, Payload payload);

    void onProcessingEnd();

    /**
     * Asks for a payload of desiredQuality derived from basePayload; null when none can be made.
     */
    PayloadComputation onComputeLowerQualityPayload(Realm realm, Record record, Payload basePayload, Quality desiredQuality);
}
