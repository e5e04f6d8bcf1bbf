/*
 * Keeps record types by name and maps each payload class to its type name. Registration creates or
 * takes a codec, reads its payload class, records the class-to-name mapping, then stores a new
 * RecordType under the name; lookups are plain map reads that return null when nothing is
 * registered.
 */
package com.bravivex.datasync.types;

import com.bravivex.datasync.types.codec.PayloadCodec;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class RecordTypeRegistry {
    private static final Logger logger = Logger.getLogger(RecordTypeRegistry.class.getName());

    private Map<Class<?>, String> mNameLookup = new HashMap<>();
    private Map<String, RecordType<?, ?>> mTypes = new HashMap<>();

    /**
     * The codec class needs an accessible no-argument constructor; any failure while constructing
     * it, including an unsupported data class, becomes a RecordTypeException.
     */
    public <PayloadClass, SerializedPayloadClass> RecordTypeRegistry registerType(String name, Class<? extends PayloadCodec<PayloadClass, SerializedPayloadClass>> codecClass, PayloadProcessor<? super PayloadClass> processor) {
        PayloadCodec<PayloadClass, SerializedPayloadClass> codec;

        try {
            codec = codecClass.newInstance();
        } catch (Exception e) {
            throw new RecordTypeException("Unable to create payload codec instance for class: " + codecClass, e);
        }

        return registerType(name, codec, processor);
    }

    public <PayloadClass, SerializedPayloadClass> RecordTypeRegistry registerType(String name, PayloadCodec<PayloadClass, SerializedPayloadClass> codec, PayloadProcessor<? super PayloadClass> processor) {
        Class<? super PayloadClass> payloadClass = codec.getPayloadClass();

        logger.info("Registering record type '" + name + "' with for payload class '" + payloadClass.getSimpleName() + "'");
        // Registering the same class under the same name again passes this check and replaces the
        // stored RecordType.
        String previousName = mNameLookup.putIfAbsent(payloadClass, name);
        if(previousName != null && !previousName.equals(name)) {
            //Not safe to replace the payload class to name mapping.
            throw new IllegalStateException("Payload class '" + payloadClass + "' has already been mapped to record type '" + previousName + "'.");
        }
        RecordType<PayloadClass, SerializedPayloadClass> type = new RecordType<>(name, codec, processor);
        mTypes.put(name, type);
        return this;
    }

    public String getTypeForClass(Class<?> payloadClass) {
        // Exact class match only; a subclass of a registered payload class yields null.
        return mNameLookup.get(payloadClass);
    }

    public RecordType<?, ?> getType(String name) {
        return mTypes.get(name);
    }
}
