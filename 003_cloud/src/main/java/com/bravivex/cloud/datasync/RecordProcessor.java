/*
 * Handles sync processing callbacks for incoming records. Each record is accepted as processed,
 * while each payload is routed by its data type. Only JSON payloads can be processed: the record's
 * "type" metadata selects a deserializer and a processor from RecordPayloadConfig. File, string
 * and binary payloads, and types without both handlers, stay unprocessed, and no lower-quality
 * payloads are computed.
 */
package com.bravivex.cloud.datasync;

import com.lorrirel.datasync.repository.Realm;
import com.lorrirel.datasync.repository.processing.DataProcessingState;
import com.lorrirel.datasync.repository.processing.PayloadComputation;
import com.lorrirel.datasync.repository.record.Record;
import com.lorrirel.datasync.repository.record.payload.BinaryPayload;
import com.lorrirel.datasync.repository.record.payload.FilePayload;
import com.lorrirel.datasync.repository.record.payload.JsonPayload;
import com.lorrirel.datasync.repository.record.payload.Payload;
import com.lorrirel.datasync.repository.record.payload.Quality;
import com.lorrirel.datasync.repository.record.payload.StringPayload;
import com.lorrirel.datasync_springboot.DataSyncProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RecordProcessor implements DataSyncProcessor
{
    private final Logger log = LoggerFactory.getLogger(getClass());

    @Autowired
    private RecordPayloadConfig mPayloadConfig;

    @Override
    public void onProcessingStart()
    {
        log.info("onProcessingStart");
    }

    @Override
    public DataProcessingState onProcessRecord(Realm realm, Record record) {
        log.info("onProcessRecord");
        // Records are marked processed without inspection; their payloads are handled separately
        // in onProcessPayload.
        return DataProcessingState.PROCESSED;
    }

    @Override
    public DataProcessingState onProcessPayload(Realm realm, Record record, Payload payload) {
        // switch on dataType ...
        switch(payload.getDataType()) {
            case FILE: return onProcessFilePayload(realm, record, payload.asFilePayload());
            case STRING: return onProcessStringPayload(realm, record, payload.asStringPayload());
            case JSON: return onProcessJsonPayload(realm, record, payload.asJsonPayload());
            case BINARY: return onProcessBinaryPayload(realm, record, payload.asBinaryPayload());
            // Any data type outside the four cases above is left unprocessed.
            default: {
                log.info("onProcessPayload: unsupported data type");
                return DataProcessingState.UNPROCESSED;
            }
        }
    }

    /**
     * Binary payloads are only logged and left unprocessed.
     */
    private DataProcessingState onProcessBinaryPayload(Realm realm, Record record, BinaryPayload payload) {
        log.info("onProcessBinaryPayload");
        return DataProcessingState.UNPROCESSED;
    }

    private DataProcessingState onProcessJsonPayload(Realm realm, Record record, JsonPayload payload) {
        log.info("onProcessJsonPayload");
        // The type tag comes from the record metadata, under the same key RecordWriter sets when
        // it writes a typed record.
        String type = record.getMeta().get("type");
        if(type != null) {
            RecordPayloadConfig.DeserializeFunc deserializeFunc = mPayloadConfig.getDeserializeFunc(type);
            RecordPayloadConfig.ProcessorFunc processorFunc = mPayloadConfig.getProcessorFunc(type);
            // Both lookups must succeed; a missing handler, or a type never registered, falls
            // through to UNPROCESSED.
            if(deserializeFunc != null && processorFunc != null) {
                Object data = deserializeFunc.fromJsonValue(payload.getData());
                // The processor's state is returned as is, so it decides whether the payload
                // counts as processed.
                return processorFunc.processRecordPayload(realm, record, payload, data);
            }
        }
        return DataProcessingState.UNPROCESSED;
    }

    /**
     * String payloads are only logged and left unprocessed.
     */
    private DataProcessingState onProcessStringPayload(Realm realm, Record record, StringPayload payload) {
        log.info("onProcessStringPayload");
        return DataProcessingState.UNPROCESSED;
    }

    /**
     * File payloads are only logged and left unprocessed.
     */
    private DataProcessingState onProcessFilePayload(Realm realm, Record record, FilePayload payload) {
        log.info("onProcessFilePayload");
        return DataProcessingState.UNPROCESSED;
    }

    @Override
    public void onProcessingEnd()
    {
        log.info("onProcessingEnd");
    }

    @Override
    public PayloadComputation onComputeLowerQualityPayload(Realm realm, Record parentRecord, Payload basePayload, Quality desiredQuality)
    {
        log.info("onComputeLowerQualityPayload");
        // No computation is offered for any realm, record or quality.
        return null;
    }
}
