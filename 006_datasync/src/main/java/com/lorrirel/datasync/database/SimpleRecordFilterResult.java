/*
 * Holds the found records and the hasMore flag exactly as given at construction, and getRecords
 * hands out a read-only view.
 */
package com.lorrirel.datasync.database;

import com.lorrirel.datasync.repository.record.RecordWithPayloads;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class SimpleRecordFilterResult implements RecordFilterResult {
    private final List<RecordWithPayloads> mRecords;
    private final boolean mHasMore;

    public SimpleRecordFilterResult(List<RecordWithPayloads> records, boolean hasMore) {
        // unmodifiableList wraps rather than copies, so later changes made through the caller's
        // list still show here.
        mRecords = Collections.unmodifiableList(records);
        mHasMore = hasMore;
    }

    @Override
    public Collection<RecordWithPayloads> getRecords() {
        return mRecords;
    }

    @Override
    public boolean hasMore() {
        return mHasMore;
    }
}
