/*
 * Write side of a repository: create a new record from channels, timestamp, metadata and payloads,
 * or clear all stored data.
 */
package com.lorrirel.datasync.repository;

import com.lorrirel.datasync.repository.files.FileStorageOption;
import com.lorrirel.datasync.repository.record.Channel;
import com.lorrirel.datasync.repository.record.payload.PayloadsByQuality;

import java.util.Set;

public interface WritableRepository {
    void newRecord(Set<Channel> channels, long timestamp, Metadata meta, PayloadsByQuality payloads, FileStorageOption payloadTransferOptions);

    void clear();
}
