package com.lorrirel.datasync.repository;

import com.lorrirel.datasync.database.RecordFilter;
import com.lorrirel.datasync.repository.files.FileStorageOption;
import com.lorrirel.datasync.repository.knowledge.PeerKnowledge;
import com.lorrirel.datasync.repository.record.RecordWithPayloads;

import java.util.Collection;

/**
 * What the sync actions and handlers need beyond the public repository: adding records and
 * knowledge received from other peers, and replaying stored records through the data processor.
 */
public interface InternalRepository extends Repository {

    /**
     * Id-only entries are bound to the stored record and dropped when there is none. File payloads
     * are copied or moved into the realm's file storage.
     */
    void addRecords(Collection<RecordWithPayloads> records, FileStorageOption payloadTransferOptions);

    void addRemotePeerKnowledge(PeerKnowledge peerKnowledge);

    /**
     * Hands every record and payload the filter accepts to the data processor again, whatever its
     * processing state; a null filter accepts all.
     */
    void replayRecords(RecordFilter filter);
}
