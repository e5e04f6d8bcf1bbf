/*
 * Writes new records into a realm, each with one low-quality JSON payload. The typed overload
 * serializes data through the function registered for its type and tags the record's metadata with
 * that type, so the record can be matched again during processing.
 */
package com.bravivex.cloud.datasync;

import com.eclipsesource.json.JsonValue;
import com.lorrirel.datasync.DataSync;
import com.lorrirel.datasync.repository.Metadata;
import com.lorrirel.datasync.repository.Realm;
import com.lorrirel.datasync.repository.files.FileStorageOption;
import com.lorrirel.datasync.repository.record.Channel;
import com.lorrirel.datasync.repository.record.payload.Payload;
import com.lorrirel.datasync.repository.record.payload.PayloadsByQuality;
import com.lorrirel.datasync.repository.record.payload.Quality;
import com.lorrirel.datasync_springboot.DataSyncService;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RecordWriter
{
    @Autowired
    private DataSyncService mDataSyncService;

    @Autowired
    private RecordPayloadConfig mPayloadConfig;

    public void newRecord(
            Realm realm,
            Set<Channel> channels,
            Metadata meta,
            JsonValue jsonValue
    ) {
        DataSync ds = mDataSyncService.getDataSync();
        // The timestamp is the sync clock's synced time, and the single payload carries no
        // metadata of its own.
        ds.write(realm).newRecord(channels, ds.getClock().syncedTime(), meta, PayloadsByQuality.one(Payload.json(Quality.LOW, jsonValue, Metadata.none())), FileStorageOption.COPY);
    }

    public void newRecord(
            Realm realm,
            Set<Channel> channels,
            String type,
            Object data
    ) {
        // The type must already be registered, since an unknown type yields a null serializer
        // here.
        JsonValue jsonValue = mPayloadConfig.getSerializeFunc(type).toJsonValue(data);
        newRecord(realm, channels, Metadata.with("type", type), jsonValue);
    }
}
