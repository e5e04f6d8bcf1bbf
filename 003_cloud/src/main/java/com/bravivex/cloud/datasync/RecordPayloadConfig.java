/*
 * Registry of per-type handlers for JSON record payloads, keyed by the type string. registerType
 * stores a processor, serializer and deserializer together. The getters look each one up
 * separately and return null for an unknown type.
 */
package com.bravivex.cloud.datasync;

import com.eclipsesource.json.JsonValue;
import com.lorrirel.datasync.repository.Realm;
import com.lorrirel.datasync.repository.processing.DataProcessingState;
import com.lorrirel.datasync.repository.record.Record;
import com.lorrirel.datasync.repository.record.payload.Payload;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class RecordPayloadConfig
{
    private Map<String, ProcessorFunc> mProcessorFuncs = new HashMap<>();
    private Map<String, SerializeFunc> mSerializeFuncs = new HashMap<>();
    private Map<String, DeserializeFunc> mDeserializeFuncs = new HashMap<>();

    public <P> void registerType(String type, ProcessorFunc<P> processorFunc, SerializeFunc<P> dataSerializeFunc, DeserializeFunc<P> dataDeserializeFunc) {
        // Registering the same type again replaces all three entries.
        mProcessorFuncs.put(type, processorFunc);
        mSerializeFuncs.put(type, dataSerializeFunc);
        mDeserializeFuncs.put(type, dataDeserializeFunc);
    }

    public ProcessorFunc getProcessorFunc(String type) {
        return mProcessorFuncs.get(type);
    }

    public SerializeFunc getSerializeFunc(String type) {
        return mSerializeFuncs.get(type);
    }

    public DeserializeFunc getDeserializeFunc(String type) {
        return mDeserializeFuncs.get(type);
    }

    /**
     * Receives the payload after its JSON has been turned into P and decides the processing state.
     */
    public interface ProcessorFunc<P>{
        DataProcessingState processRecordPayload(Realm realm, Record record, Payload payload, P data);
    }

    public interface SerializeFunc<P>{
        JsonValue toJsonValue(P data);
    }

    /**
     * Inverse of SerializeFunc: rebuilds P from the stored JSON.
     */
    public interface DeserializeFunc<P>{
        P fromJsonValue(JsonValue json);
    }
}
