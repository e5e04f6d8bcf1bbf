/*
 * Bundles a repository record and its payload with the values read from its metadata: context,
 * type name, and user and session ids. parse returns null instead of throwing when any step fails,
 * and callers treat that as an unparseable record.
 */
package com.bravivex.datasync.projection;

import com.lorrirel.datasync.repository.Metadata;
import com.lorrirel.datasync.repository.Realm;
import com.lorrirel.datasync.repository.record.Record;
import com.lorrirel.datasync.repository.record.payload.Payload;

import java.util.UUID;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class RecordData {
    private final Record record;
    private final Payload payload;
    private final DataContext context;
    private final String type;
    private final UUID userId;
    private final UUID sessionId;

    public long getTimestamp() { return record.getTimestamp(); }
    
    public static RecordData parse(Realm realm, Record record, Payload payload) {
        try {
            DataContext context = DataContext.from(realm, record);
            Metadata meta = record.getMeta();
            String type = meta.get("type");
            UUID userId = extractUUID(meta, "user");
            UUID sessionId = extractUUID(meta, "session");
            return builder()
                .record(record)
                .payload(payload)
                .context(context)
                .type(type)
                .userId(userId)
                .sessionId(sessionId)
                .build();
        }
        catch (Exception ignored) { }
        // Reached when DataContext.from throws or when UUID.fromString rejects a user or session
        // string. All such failures collapse into null.
        return null;
    }

    private static UUID extractUUID(Metadata meta, String key) {
        String s = meta.get(key);
        // A null lookup result gives a null id rather than a failure. Only a present but malformed
        // value throws.
        return (s != null) ? UUID.fromString(s) : null;
    }

}
