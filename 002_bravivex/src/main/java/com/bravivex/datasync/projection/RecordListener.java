/*
 * Callback receiving each processed record along with its derived DataContext.
 */
package com.bravivex.datasync.projection;

import com.lorrirel.datasync.repository.record.Record;

public interface RecordListener {
    void onRecord(DataContext context, Record record);
}
