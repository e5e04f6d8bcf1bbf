/*
 * Holds the result of a record search, the records plus their accepted payloads grouped by record
 * id, and turns it into a DataSync RecordFilterResult. The filter kept here decides, record by
 * record, whether the whole header is sent or only its id. The payload lists are not filtered
 * again. getPayloads and toRecordFilterResult read the same map, so a record with no map entry
 * gets no payloads.
 */
package com.lorrirel.datasync_springboot.database.util;

import com.lorrirel.datasync.database.DatabasePayload;
import com.lorrirel.datasync.database.DatabaseRecord;
import com.lorrirel.datasync.database.RecordFilter;
import com.lorrirel.datasync.database.RecordFilterResult;
import com.lorrirel.datasync.database.SimpleRecordFilterResult;
import com.lorrirel.datasync.repository.record.RecordId;
import com.lorrirel.datasync.repository.record.RecordWithPayloads;
import com.lorrirel.datasync.repository.record.payload.PayloadsByQuality;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The records and accepted payloads PayloadFinder found, each record listed once in the order it
 * was first seen.
 */
public class InternalRecordFilterResult {
    private final RecordFilter mFilter;
    /**
     * Keyed by RecordId; a record missing from the map simply has no accepted payloads.
     */
    private final Map<RecordId, List<DatabasePayload>> mPayloads;
    private final List<DatabaseRecord> mRecords;
    /**
     * Passed unchanged to the converted result's hasMore.
     */
    private final boolean mHasMore;

    public InternalRecordFilterResult(RecordFilter filter, Map<RecordId, List<DatabasePayload>> payloads,
                                      List<DatabaseRecord> records, boolean hasMore) {
        mFilter = filter;
        mPayloads = payloads;
        mRecords = records;
        mHasMore = hasMore;
    }

    /**
     * An accept-all filter with no records, which converts to an empty list with hasMore false.
     */
    public static InternalRecordFilterResult empty() {
        return new InternalRecordFilterResult(RecordFilter.acceptAll(), Collections.emptyMap(), Collections.emptyList(), false);
    }

    public Iterable<DatabaseRecord> getRecords() {
        return mRecords;
    }

    public Iterable<DatabasePayload> getPayloads(RecordId recordId) {
        List<DatabasePayload> payloads = mPayloads.get(recordId);
        return payloads != null ? payloads : Collections.emptyList();
    }

    /**
     * As InMemoryDatabase.findRecords: a record the filter accepts is sent whole, any other only by
     * its id, with its accepted payloads either way.
     */
    public RecordFilterResult toRecordFilterResult() {
        List<RecordWithPayloads> res = new ArrayList<>(mRecords.size());
        for (DatabaseRecord dbRecord : mRecords) {
            RecordId recordId = dbRecord.getRecord().getId();
            // Starts with no payloads and adds each accepted one, so a LOW and a HIGH payload
            // become one PayloadsByQuality holding both qualities.
            PayloadsByQuality payloads = PayloadsByQuality.none();
            for (DatabasePayload dbPayload : getPayloads(recordId)) {
                payloads = payloads.add(dbPayload.getPayload());
            }
            // A rejected record is not dropped: it still appears, by id only, with its payloads,
            // and the output keeps the order of mRecords.
            res.add(mFilter.acceptsRecord(dbRecord) ?
                    RecordWithPayloads.withRecord(dbRecord.getRecord(), payloads) :
                    RecordWithPayloads.withRecordId(recordId, payloads));
        }
        return new SimpleRecordFilterResult(res, mHasMore);
    }
}
