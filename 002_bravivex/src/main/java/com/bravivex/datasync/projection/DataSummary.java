/*
 * Holds the time span covered by records as first and latest timestamps. A single record yields a
 * zero-length span, and merge widens it.
 */
package com.bravivex.datasync.projection;

import com.lorrirel.value.utils.Mergable;
import com.lorrirel.value.utils.MergeUtils;

import lombok.Data;

@Data
public class DataSummary implements Mergable<DataSummary> {
    private final long firstRecordAt;
    private final long latestRecordAt;
    
    private DataSummary(long firstRecordAt, long latestRecordAt) {
        this.firstRecordAt = firstRecordAt;
        this.latestRecordAt = latestRecordAt;
    }
    
    public static DataSummary from(RecordData rec) { return new DataSummary(rec.getTimestamp(), rec.getTimestamp()); }

    @Override
    public DataSummary merge(DataSummary other) {
        // The candidate keeps the smaller first and the larger latest timestamp, so spans 5–9 and
        // 3–7 give 3–9. mergeResult then picks the result.
        return MergeUtils.mergeResult(this, other,
                new DataSummary(MergeUtils.smaller(firstRecordAt, other.firstRecordAt), MergeUtils.larger(latestRecordAt, other.latestRecordAt)));
    }
    
    public String toString(String prefix) {
        return prefix + "firstRecordAt: " + firstRecordAt + "\n" +
            prefix + "lastRecordAt: " + latestRecordAt + "\n";
    }

    public String toString() { return toString(""); }
    
}
