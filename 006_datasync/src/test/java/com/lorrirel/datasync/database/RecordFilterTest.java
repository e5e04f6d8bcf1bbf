/*
 * Checks how RecordFilter judges one fixed record, at timestamp 100 on channels a and b, and its
 * unprocessed LOW and HIGH payloads. The checks cover channel overlap, inclusive timestamp bounds,
 * quality range and payload processing state. They also cover restrict and exclude knowledge, both
 * called on the filter directly and applied by an InMemoryDatabase query.
 */
package com.lorrirel.datasync.database;

import com.lorrirel.datasync.database.in_memory.InMemoryDatabase;
import com.lorrirel.datasync.peers.PeerId;
import com.lorrirel.datasync.repository.Metadata;
import com.lorrirel.datasync.repository.Realm;
import com.lorrirel.datasync.repository.knowledge.RecordKnowledge;
import com.lorrirel.datasync.repository.processing.DataProcessingState;
import com.lorrirel.datasync.repository.record.Channel;
import com.lorrirel.datasync.repository.record.Record;
import com.lorrirel.datasync.repository.record.RecordId;
import com.lorrirel.datasync.repository.record.RecordWithPayloads;
import com.lorrirel.datasync.repository.record.payload.Payload;
import com.lorrirel.datasync.repository.record.payload.PayloadsByQuality;
import com.lorrirel.datasync.repository.record.payload.Quality;

import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.*;

public class RecordFilterTest {

    private final PeerId peer = PeerId.random();
    private final Record record = Record.create(5, peer, 1, 100, Channel.withNames("a", "b"), Metadata.none());
    private final RecordId id = record.getId();
    private final DatabaseRecord dbRecord = DatabaseRecord.unprocessed(record);
    private final DatabasePayload low = DatabasePayload.unprocessed(Payload.string(Quality.LOW, "l", null));
    /**
     * Both payloads start unprocessed; the state tests derive processed versions from them.
     */
    private final DatabasePayload high = DatabasePayload.unprocessed(Payload.string(Quality.HIGH, "h", null));

    @Test
    public void recordFieldsChannelsAndTimestampBounds() {
        // Any shared channel is enough: b is on both sides.
        assertTrue(accepts(RecordFilter.builder().setChannels(Channel.withNames("b", "c"))));
        assertFalse(accepts(RecordFilter.builder().setChannels(Channel.withNames("c"))));
        // An empty channel set matches nothing.
        assertFalse(accepts(RecordFilter.builder().setChannels(Collections.emptySet())));
        // Both bounds are inclusive, so min and max of 100 accept timestamp 100.
        assertTrue(accepts(RecordFilter.builder().setMinTimestamp(100L).setMaxTimestamp(100L)));
        assertFalse(accepts(RecordFilter.builder().setMinTimestamp(101L)));
        assertFalse(accepts(RecordFilter.builder().setMaxTimestamp(99L)));
        assertTrue(RecordFilter.acceptAll().acceptsAll());
        // A mutable copy of acceptAll with a single bound added no longer accepts everything.
        assertFalse(RecordFilter.acceptAll().mutable().setMaxTimestamp(1L).build().acceptsAll());
    }

    @Test
    public void payloadQualityAndProcessingState() {
        RecordFilter medium = RecordFilter.builder().setMinQuality(Quality.MEDIUM).build();
        // With a minimum of MEDIUM, LOW fails and HIGH passes; with a maximum of MEDIUM, HIGH
        // fails.
        assertFalse(medium.acceptsPayload(dbRecord, low));
        assertTrue(medium.acceptsPayload(dbRecord, high));
        assertFalse(RecordFilter.builder().setMaxQuality(Quality.MEDIUM).build().acceptsPayload(dbRecord, high));

        // the state is the payload's, not the record's
        RecordFilter processed = RecordFilter.builder().setProcessingState(DataProcessingState.PROCESSED).build();
        assertFalse(processed.acceptsPayload(dbRecord.setProcessingState(DataProcessingState.PROCESSED), low));
        assertTrue(processed.acceptsPayload(dbRecord, low.setProcessingState(DataProcessingState.PROCESSED)));
    }

    @Test
    public void restrictAndExclude() {
        RecordFilter restrictNone = RecordFilter.builder().setRestrict(RecordKnowledge.none()).build();
        // Empty restrict knowledge lets neither the record nor any payload through.
        assertFalse(restrictNone.acceptsRecord(dbRecord));
        assertFalse(restrictNone.acceptsPayload(dbRecord, low));

        // Restricting to HIGH of this id admits the record but only its HIGH payload.
        RecordFilter restrictHigh = RecordFilter.builder().setRestrict(RecordKnowledge.none().add(id, Quality.HIGH)).build();
        assertTrue(restrictHigh.acceptsRecord(dbRecord));
        assertFalse(restrictHigh.acceptsPayload(dbRecord, low));
        assertTrue(restrictHigh.acceptsPayload(dbRecord, high));

        // a receiver holding the LOW payload gets the HIGH one under the record id only
        InMemoryDatabase db = new InMemoryDatabase();
        Realm realm = Realm.withName("r");
        db.storeRecords(realm, Collections.singletonList(RecordWithPayloads.withRecord(record,
                PayloadsByQuality.with(low.getPayload(), high.getPayload()))));
        RecordFilter excludeLow = RecordFilter.builder().setExclude(RecordKnowledge.none().add(id, Quality.LOW)).build();
        // Excluding LOW of this id leaves one result with no Record object, only its id and the
        // HIGH payload.
        RecordWithPayloads found = db.findRecords(realm, excludeLow, null).getRecords().iterator().next();
        assertNull(found.getRecord());
        assertEquals(id, found.getRecordId());
        assertEquals(PayloadsByQuality.one(high.getPayload()), found.getPayloads());
    }

    private boolean accepts(RecordFilter.Builder builder) {
        // Accepting means passing both the record test and the LOW payload test.
        RecordFilter filter = builder.build();
        return filter.acceptsRecord(dbRecord) && filter.acceptsPayload(dbRecord, low);
    }
}
