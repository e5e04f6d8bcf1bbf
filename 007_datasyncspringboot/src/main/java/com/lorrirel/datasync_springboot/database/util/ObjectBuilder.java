/*
 * Converts between JPA entity rows and DataSync objects in both directions: a record row and its
 * channel rows become a DatabaseRecord, a Payload becomes a new PayloadData row, a PayloadData row
 * becomes a DatabasePayload again, and a knowledge row becomes a RemotePeerKnowledgeEntry. The
 * payload's data type picks the content column: text for strings and JSON, binary for bytes, a
 * path for files. Processing states are copied from the rows, while new payload rows start
 * UNPROCESSED. The class keeps no state between calls.
 */
package com.lorrirel.datasync_springboot.database.util;

import com.eclipsesource.json.Json;
import com.lorrirel.datasync.database.DatabasePayload;
import com.lorrirel.datasync.database.DatabaseRecord;
import com.lorrirel.datasync.peers.PeerId;
import com.lorrirel.datasync.repository.knowledge.RemotePeerKnowledgeEntry;
import com.lorrirel.datasync.repository.processing.DataProcessingState;
import com.lorrirel.datasync.repository.record.Channel;
import com.lorrirel.datasync.repository.record.Record;
import com.lorrirel.datasync.repository.record.payload.Payload;
import com.lorrirel.datasync.util.DiscreteRangeSet;
import com.lorrirel.datasync_springboot.database.entities.ChannelData;
import com.lorrirel.datasync_springboot.database.entities.PayloadData;
import com.lorrirel.datasync_springboot.database.entities.PeerKnowledgeEntryData;
import com.lorrirel.datasync_springboot.database.entities.RecordData;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Maps between the DataSync model and the stored entities. A file payload is stored by its
 * absolute path.
 */
public class ObjectBuilder {

    public DatabaseRecord buildDatabaseRecord(RecordData recordData, Iterable<ChannelData> channelsData) {
        // LinkedHashSet keeps the channels in query order and drops a repeated name.
        Set<Channel> channels = new LinkedHashSet<>();
        for (ChannelData channelData : channelsData) {
            channels.add(Channel.withName(channelData.getName()));
        }
        Record record = Record.create(
                recordData.getNumber(),
                PeerId.create(recordData.getCreatedBy().getPeerId()),
                recordData.getCreatedAt(),
                recordData.getTimestamp(),
                channels,
                recordData.getMeta());
        // Starts unprocessed and then applies the stored state, so the row's processing state is
        // kept on the way back.
        return DatabaseRecord.unprocessed(record).setProcessingState(recordData.getProcessingState());
    }

    /**
     * A new, unprocessed payload entity of the record.
     */
    public PayloadData buildPayloadData(RecordData recordData, Payload payload) {
        // The data type is stored in its own column so that buildDatabasePayload can choose the
        // matching content column when reading.
        PayloadData.PayloadDataBuilder b = PayloadData.builder()
                .record(recordData)
                .quality(payload.getQuality())
                .processingState(DataProcessingState.UNPROCESSED)
                .dataType(payload.getDataType())
                .meta(payload.getMeta());
        // Only the column for this type is set; the builder leaves the other content columns null.
        switch (payload.getDataType()) {
            case STRING:
                b.textData(payload.asStringPayload().getData());
                break;
            case JSON:
                // JSON is kept as its serialized text and parsed again with Json.parse on reading,
                // so {"x":[1,2]} reads back equal to what was written.
                b.textData(payload.asJsonPayload().getData().toString());
                break;
            case BINARY:
                b.binaryData(payload.asBinaryPayload().getData());
                break;
            case FILE:
                // Only the absolute path goes into the row, not the file's bytes, so reading
                // rebuilds a File pointing at that same place.
                b.filePath(payload.asFilePayload().getFile().getAbsolutePath());
                break;
        }
        return b.build();
    }

    /**
     * Reverses buildPayloadData, reading the content column that the stored data type names.
     */
    public DatabasePayload buildDatabasePayload(PayloadData payloadData) {
        Payload payload;
        switch (payloadData.getDataType()) {
            case STRING:
                payload = Payload.string(payloadData.getQuality(), payloadData.getTextData(), payloadData.getMeta());
                break;
            case JSON:
                payload = Payload.json(payloadData.getQuality(), Json.parse(payloadData.getTextData()), payloadData.getMeta());
                break;
            case BINARY:
                payload = Payload.binary(payloadData.getQuality(), payloadData.getBinaryData(), payloadData.getMeta());
                break;
            case FILE:
                payload = Payload.file(payloadData.getQuality(), new File(payloadData.getFilePath()), payloadData.getMeta());
                break;
            // Reached for a data type with no case above, so an unmapped type fails loudly on read
            // instead of giving a payload with no content.
            default:
                throw new IllegalStateException("Unknown payload data type: " + payloadData.getDataType());
        }
        return DatabasePayload.unprocessed(payload).setProcessingState(payloadData.getProcessingState());
    }

    /**
     * Builds the DataSync entry from the two peer rows' UUIDs, the quality and the record-number
     * set parsed from its stored string form.
     */
    public RemotePeerKnowledgeEntry buildRemotePeerKnowledgeEntry(PeerKnowledgeEntryData entryData) {
        return new RemotePeerKnowledgeEntry(
                PeerId.create(entryData.getKnowingPeer().getPeerId()),
                PeerId.create(entryData.getCreatingPeer().getPeerId()),
                entryData.getQuality(),
                DiscreteRangeSet.fromString(entryData.getRecordNumbers()));
    }
}
