package com.lorrirel.datasync.database;

import com.lorrirel.datasync.repository.record.RecordWithPayloads;

import java.util.Collection;

/**
 * Records found by a {@link RecordFilter}, up to a limit.
 */
public interface RecordFilterResult {

    Collection<RecordWithPayloads> getRecords();

    /**
     * True when the limit left out further accepted payloads.
     */
    boolean hasMore();
}
