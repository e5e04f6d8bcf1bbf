package com.lorrirel.datasync.repository.loader;

import com.lorrirel.datasync.repository.Realm;
import com.lorrirel.datasync.repository.record.Record;
import com.lorrirel.datasync.repository.record.payload.Payload;

/**
 * Consumer callback used by {@link RecordLoader} to receive loaded records and payloads.
 *
 * <p>
 * The loader does not return a collection directly. Instead it pushes each loaded {@link Record}
 * and the corresponding {@link Payload} into this callback once all requested payloads are present
 * in the local database.
 * </p>
 */
public interface RecordProjector {

    /**
     * Called before the first projected record is delivered.
     */
    void onProjectionStart();

    /**
     * Projects a single record and payload pair.
     *
     * @param realm   realm containing the record
     * @param record  projected record metadata
     * @param payload loaded payload for the requested quality
     */
    void onProjectRecord(Realm realm, Record record, Payload payload);

    /**
     * Called after the last projected record has been delivered.
     */
    void onProjectionEnd();

}
