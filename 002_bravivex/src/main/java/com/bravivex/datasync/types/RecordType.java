/*
 * Binds a record type name to a codec and a processor. process decodes a record's payload through
 * the codec's deserializer and hands the object plus the record to the processor; serialize goes
 * the other way through the codec's serializer to build a storable Payload. Every failure at
 * either stage is wrapped in a RecordTypeException that names the type.
 */
package com.bravivex.datasync.types;

import com.bravivex.datasync.projection.RecordData;
import com.bravivex.datasync.types.codec.PayloadCodec;
import com.bravivex.datasync.types.codec.PayloadDeserializer;
import com.bravivex.datasync.types.codec.PayloadSerializer;
import com.lorrirel.datasync.repository.processing.DataProcessingState;
import com.lorrirel.datasync.repository.record.payload.Payload;

public class RecordType<PayloadClass, SerializedPayloadClass> {
    private final String name;
    private final PayloadCodec<PayloadClass, SerializedPayloadClass> codec;
    /**
     * Accepts processors of any supertype of the payload class, so one processor can serve several
     * record types.
     */
    private final PayloadProcessor<? super PayloadClass> processor;

    public RecordType(String name, PayloadCodec<PayloadClass, SerializedPayloadClass> codec, PayloadProcessor<? super PayloadClass> processor) {
        this.name = name;
        this.codec = codec;
        this.processor = processor;
    }

    public PayloadSerializer<PayloadClass> getSerializer() {
        return codec.getSerializer();
    }

    public PayloadDeserializer<PayloadClass> getDeserializer() {
        return codec.getDeserializer();
    }

    /**
     * Returns PROCESSED whenever the processor completes; decode and processing failures carry
     * distinct messages so callers can tell the two stages apart.
     */
    public DataProcessingState process(RecordData rec) throws RecordTypeException {
        PayloadClass payloadObj;
        //Deserialize the payload
        try {
            PayloadDeserializer<PayloadClass> deserializer = getDeserializer();
            payloadObj = deserializer.fromPayload(rec.getPayload());
        } catch(Throwable t) {
            throw new RecordTypeException("failed to deserialize payload for type '" + name + "'.", t);
        }
        
        //Process the payload
        try {
            processor.processRecordPayload(payloadObj, rec);
            return DataProcessingState.PROCESSED;
        } catch(Throwable t) {
            throw new RecordTypeException("failed processing payload type '" + name + "'.", t);
        }
    }

    //Serialize payload data to a Payload object, suitable to be stored in a record in the repository
    @SuppressWarnings("unchecked")
    public Payload serialize(Object payloadData) throws RecordTypeException {
        try {
            // The cast is unchecked under erasure, so an object of the wrong type only fails once
            // the codec uses it, and that failure is wrapped below.
            PayloadClass typedPayload = (PayloadClass) payloadData;
            return getSerializer().toPayload(typedPayload);
        } catch(Throwable t) {
            throw new RecordTypeException("failed to serialize payload for type '" + name + "'.", t);
        }
    }

    public String getName() {
        return name;
    }

    public PayloadCodec<PayloadClass, SerializedPayloadClass> getCodec() {
        return codec;
    }

    public PayloadProcessor<? super PayloadClass> getProcessor() {
        return processor;
    }
}
