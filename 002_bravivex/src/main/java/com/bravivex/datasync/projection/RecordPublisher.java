/*
 * Serializes typed payloads and writes them as new records into the DataSync repository. Callers
 * first set the session and user ids. publishNewRecord then resolves the type name from the
 * payload's class or takes an explicit one, and serializes through that RecordType. It adds scope,
 * type, user and session metadata and writes at the clock's synced time. with returns a
 * RecordPublisherContext that fixes one DataContext for repeated publishes.
 */
package com.bravivex.datasync.projection;

import com.bravivex.datasync.types.RecordType;
import com.bravivex.datasync.types.RecordTypeException;
import com.bravivex.datasync.types.RecordTypeRegistry;
import com.lorrirel.datasync.DataSync;
import com.lorrirel.datasync.repository.Metadata;
import com.lorrirel.datasync.repository.files.FileStorageOption;
import com.lorrirel.datasync.repository.record.Channel;
import com.lorrirel.datasync.repository.record.payload.Payload;
import com.lorrirel.datasync.repository.record.payload.PayloadsByQuality;

import java.util.Set;
import java.util.UUID;

public class RecordPublisher {
    private static final String TAG = "RecordPublisher";

    /**
     * Guards mSessionId and mUserId, so a publish never sees one id updated without the other.
     */
    private final Object mMutex = new Object();
    private final DataSync mDataSync;
    private final RecordTypeRegistry mTypes;
    private UUID mSessionId;
    private UUID mUserId;
    
    public RecordPublisher(DataSync dataSync, RecordTypeRegistry types) {
        mDataSync = dataSync;
        mTypes = types;
    }
    
    public <P> RecordPublisherContext<P> with(DataContext context) {
        return new RecordPublisherContext<>(this, context);
    }
    
    public void setUserContext(UUID sessionId, UUID userId) {
        synchronized (mMutex) {
            mSessionId = sessionId;
            mUserId = userId;
        }
    }
    
    public <T> void publishNewRecord(DataContext context, Set<Channel> channels, Metadata meta, T payload) throws RecordTypeException {
        // Null payloads are dropped before any type lookup.
        if (payload == null) return;
        // The type name comes from the payload's runtime class via the registry.
        String type = mTypes.getTypeForClass(payload.getClass());
        publishNewRecord(context, channels, meta, type, payload);
    }

    public <T> void publishNewRecord(DataContext context, Set<Channel> channels, Metadata meta, String typeName, T payload) throws RecordTypeException {
        if (payload == null) return;
        Payload serializedPayload = serializePayload(typeName, payload);
        // Metadata.none() is used when no metadata is given. "scope" and "type" are set here so
        // that DataContext.from and RecordData.parse can read them back.
        Metadata fullMeta = ((meta != null) ? meta : Metadata.none())
                .put("scope", context.getScope())
                .put("type", typeName);
        publishNewRecord(context.getRealm(), channels, fullMeta, serializedPayload);
    }

    private <T> Payload serializePayload(String typeName, T payloadData) {
        // A payload that is already a Payload passes through unserialized, under whatever typeName
        // was given.
        if (payloadData instanceof Payload) return (Payload)payloadData;
        RecordType type = mTypes.getType(typeName);
        // An unknown name fails before any ids are checked or anything is written.
        if (type == null) throw new RecordTypeException("No record type registered for name '" + typeName + "'.");
        return type.serialize(payloadData);
    }
    
    private void publishNewRecord(DataRealm realm, Set<Channel> channels, Metadata meta, Payload payload) {
        UUID userId, sessionId;
        // Both ids are copied under the lock, so the checks and metadata below use one consistent
        // pair.
        synchronized (mMutex) {
            userId = mUserId;
            sessionId = mSessionId;
        }

        // Publishing before setUserContext, or after it was given nulls, fails here: after
        // serialization but before the write.
        if (userId == null) throw new IllegalStateException("Tried to publish a new record without userId!");
        if (sessionId == null) throw new IllegalStateException("Tried to publish a new record without sessionId!");

        long time = mDataSync.getClock().syncedTime();
        PayloadsByQuality payloads = PayloadsByQuality.with(payload);
        meta = meta
                .put("user", userId)
                .put("session", sessionId);
        
        // Writes to the Realm wrapped by the DataRealm, with the single payload wrapped in
        // PayloadsByQuality.
        mDataSync.write(realm.getRealm())
                .newRecord(channels, time, meta, payloads, FileStorageOption.COPY);
    }
    
}
