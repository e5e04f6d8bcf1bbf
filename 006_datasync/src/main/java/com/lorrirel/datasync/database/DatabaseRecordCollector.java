/*
 * Groups the flat payload stream of Database.forEachPayload into one DatabaseRecordWithPayloads
 * per record. It appends them in visiting order to a result list that keeps growing across collect
 * calls. The inner visitor buffers payloads while consecutive calls carry the same record id. It
 * flushes the buffer when the id changes and once more after the scan, so a record's payloads must
 * arrive adjacent. A record with no accepted payload never appears in the result.
 */
package com.lorrirel.datasync.database;

import com.lorrirel.datasync.repository.Realm;
import com.lorrirel.datasync.repository.record.RecordId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DatabaseRecordCollector {

    private Collection<DatabaseRecordWithPayloads> mResult;


    public Collection<DatabaseRecordWithPayloads> getResult() {
        return mResult;
    }


    public DatabaseRecordCollector() {
        mResult = new ArrayList<>();
    }


    public DatabaseRecordCollector collect(Database db, Realm realm, RecordFilter filter) {
        DatabaseVisitingCollector v = new DatabaseVisitingCollector(this);
        v.collect(realm, filter, db);
        return this;
    }


    public DatabaseRecordCollector collect(Realm realm, DatabaseRecord record, Collection<DatabasePayload> payloads) {
        DatabaseRecordWithPayloads rwp = new DatabaseRecordWithPayloads(realm, record, payloads);
        return collect(rwp);
    }


    public DatabaseRecordCollector collect(DatabaseRecordWithPayloads record) {
        mResult.add(record);
        return this;
    }


    private static class DatabaseVisitingCollector implements Database.PayloadVisitor {
        private final DatabaseRecordCollector mCollector;
        private DatabaseVisitingCollector(DatabaseRecordCollector collector) {
            mCollector = collector;
        }

        private Realm currentRealm = null;
        private RecordId currentRecordId = null;
        private DatabaseRecord currentRecord = null;
        List<DatabasePayload> currentPayloads = null;

        public void collect(Realm realm, RecordFilter filter, Database db) {
            db.forEachPayload(realm, filter, this);
            // Flushes the last buffered record, which no later id change would emit.
            emitRecord();
        }

        @Override
        public void onPayload(Realm realm, DatabaseRecord record, DatabasePayload payload) {
            RecordId recordId = record.getRecord().getId();

            // Example: ids A, A, B yield A with two payloads when B arrives, and B with one
            // payload at the final flush.
            if (currentRecordId == null || !currentRecordId.equals(recordId)) {
                // record changed
                emitRecord();

                currentRealm = realm;
                currentRecordId = recordId;
                currentRecord = record;
                currentPayloads = new ArrayList<>();
            }

            currentPayloads.add(payload);
        }

        private void emitRecord() {
            // Guards scans that visited nothing, and the first payload, when the buffer is still
            // empty.
            if (currentRecord != null) {
                mCollector.collect(currentRealm, currentRecord, currentPayloads);

                currentRealm = null;
                currentRecordId = null;
                currentRecord = null;
                currentPayloads = null;
            }
        }

    }
}
