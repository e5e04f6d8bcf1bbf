/*
 * Base for two-way conversion between a payload object and a repository Payload through an
 * intermediate data type. The constructor inspects the data class once and picks one serialize and
 * one deserialize routine, each a method reference that calls the subclass's encode or decode and
 * wraps or unwraps the Payload around it. Serialization takes quality and metadata from
 * overridable hooks, except when encode already yields a Payload. An unsupported data class throws
 * during construction, so every constructed codec has both routines set.
 */
package com.bravivex.datasync.types.codec;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.bravivex.datasync.types.RecordTypeException;
import com.lorrirel.datasync.repository.Metadata;
import com.lorrirel.datasync.repository.record.payload.BinaryPayload;
import com.lorrirel.datasync.repository.record.payload.FilePayload;
import com.lorrirel.datasync.repository.record.payload.JsonPayload;
import com.lorrirel.datasync.repository.record.payload.Payload;
import com.lorrirel.datasync.repository.record.payload.Quality;
import com.lorrirel.datasync.repository.record.payload.StringPayload;

import java.io.File;

public abstract class PayloadCodec<Payl, Dat> {
    private final Class<Payl> payloadClass;
    private final Class<Dat> dataClass;
    private final PayloadSerializer<Payl> serializer;
    private final PayloadDeserializer<Payl> deserializer;

    public PayloadCodec(Class<Payl> payloadClass, Class<Dat> dataClass) {
        this.payloadClass = payloadClass;
        this.dataClass = dataClass;
        // Runs inside the base constructor before subclass fields are assigned; this works because
        // these calls only bind method references and invoke no subclass code yet.
        this.serializer = createSerializer();
        this.deserializer = createDeserializer();
    }

    /**
     * Shortcut for a codec built from an encode and a decode function without writing a subclass.
     */
    public static <Payl, Dat> PayloadCodec<Payl, Dat> simple(Class<Payl> payloadClass, Class<Dat> dataClass, EncodeFunc<Payl, Dat> encodeFunc, DecodeFunc<Payl, Dat> decodeFunc) {
        return new LambdaPayloadCodec<>(payloadClass, dataClass, encodeFunc, decodeFunc);
    }

    public Class<Payl> getPayloadClass() {
        return payloadClass;
    }

    public Class<Dat> getDataClass() {
        return dataClass;
    }

    public PayloadSerializer<Payl> getSerializer() {
        return serializer;
    }

    public PayloadDeserializer<Payl> getDeserializer(){
        return deserializer;
    }

    /**
     * Checks run in order and the first match wins; a JsonObject or JsonArray data class lands on
     * the JsonValue case because both extend JsonValue.
     */
    private PayloadSerializer<Payl> createSerializer() {
        //Intermediate data representation cases
        if (Payload.class.isAssignableFrom(dataClass)) {
            return this::serializePayload;
        } else if (JsonValue.class.isAssignableFrom(dataClass)) {
            return this::serializeJson;
        } else if (File.class.isAssignableFrom(dataClass)) {
            return this::serializeFile;
        } else if (String.class.isAssignableFrom(dataClass)) {
            return this::serializeString;
        } else if (byte[].class.isAssignableFrom(dataClass)) {
            return this::serializeBinary;
        } else {
            throw new RecordTypeException("Unsupported payload intermediate data representation class: " + dataClass);
        }
    }

    //Serializer methods for the supported intermediate data types
    private Payload serializePayload(Payl value) throws Throwable {
        return (Payload) encode(value);
    }

    /**
     * Each wrapping serializer encodes first, then asks the hooks for quality and metadata, both
     * given the original payload object.
     */
    private Payload serializeString(Payl value) throws Throwable {
        String data = (String) encode(value);
        Quality quality = determineQuality(value);
        Metadata meta = createMetadata(value);
        return Payload.string(quality, data, meta);
    }

    private Payload serializeJson(Payl value) throws Throwable {
        JsonValue data = (JsonValue) encode(value);
        Quality quality = determineQuality(value);
        Metadata meta = createMetadata(value);
        return Payload.json(quality, data, meta);
    }

    private Payload serializeFile(Payl value) throws Throwable {
        File data = (File) encode(value);
        Quality quality = determineQuality(value);
        Metadata meta = createMetadata(value);
        return Payload.file(quality, data, meta);
    }

    private Payload serializeBinary(Payl value) throws Throwable {
        byte[] data = (byte[]) encode(value);
        Quality quality = determineQuality(value);
        Metadata meta = createMetadata(value);
        return Payload.binary(quality, data, meta);
    }

    /**
     * Specific payload classes are tested before the general Payload case, and JsonObject and
     * JsonArray before JsonValue, so decode receives the narrowest view. For example, a JsonObject
     * data class routes to deserializeJsonObject, which takes the record's JSON data as an object;
     * if JsonValue were tested first it would receive the raw value instead.
     */
    private PayloadDeserializer<Payl> createDeserializer() {
        //Payload type cases
        if (JsonPayload.class.isAssignableFrom(dataClass)) {
            return this::deserializeJsonPayload;
        } else if (FilePayload.class.isAssignableFrom(dataClass)) {
            return this::deserializeFilePayload;
        } else if (StringPayload.class.isAssignableFrom(dataClass)) {
            return this::deserializeStringPayload;
        } else if (BinaryPayload.class.isAssignableFrom(dataClass)) {
            return this::deserializeBinaryPayload;
        }
        //Intermediate representation cases
        else if (Payload.class.isAssignableFrom(dataClass)) {
            return this::deserializePayload;
        } else if (JsonObject.class.isAssignableFrom(dataClass)) {
            return this::deserializeJsonObject;
        } else if (JsonArray.class.isAssignableFrom(dataClass)) {
            return this::deserializeJsonArray;
        } else if (JsonValue.class.isAssignableFrom(dataClass)) {
            return this::deserializeJsonValue;
        } else if (File.class.isAssignableFrom(dataClass)) {
            return this::deserializeFile;
        } else if (String.class.isAssignableFrom(dataClass)) {
            return this::deserializeString;
        } else if (byte[].class.isAssignableFrom(dataClass)) {
            return this::deserializeBinary;
        } else {
            throw new RecordTypeException("Unsupported payload intermediate data representation class: " + dataClass);
        }
    }

    //Deserializer methods for the supported payload and intermediate data types
    private Payl deserializeJsonPayload(Payload payload) throws Throwable {
        // decode receives the typed Payload view itself rather than its data.
        return decode((Dat) payload.asJsonPayload());
    }

    private Payl deserializeFilePayload(Payload payload) throws Throwable {
        return decode((Dat) payload.asFilePayload());
    }

    private Payl deserializeStringPayload(Payload payload) throws Throwable {
        return decode((Dat) payload.asStringPayload());
    }

    private Payl deserializeBinaryPayload(Payload payload) throws Throwable {
        return decode((Dat) payload.asBinaryPayload());
    }

    private Payl deserializePayload(Payload payload) throws Throwable {
        // The record is passed to decode untouched.
        return decode((Dat) payload);
    }

    /**
     * These unwrap the record's data before decoding; the casts to Dat are unchecked under erasure
     * and check nothing at runtime.
     */
    private Payl deserializeJsonObject(Payload payload) throws Throwable {
        return decode((Dat) payload.asJsonPayload().getData().asObject());
    }

    private Payl deserializeJsonArray(Payload payload) throws Throwable {
        return decode((Dat) payload.asJsonPayload().getData().asArray());
    }

    private Payl deserializeJsonValue(Payload payload) throws Throwable {
        return decode((Dat) payload.asJsonPayload().getData());
    }

    private Payl deserializeFile(Payload payload) throws Throwable {
        return decode((Dat) payload.asFilePayload().getData());
    }

    private Payl deserializeString(Payload payload) throws Throwable {
        return decode((Dat) payload.asStringPayload().getData());
    }

    private Payl deserializeBinary(Payload payload) throws Throwable {
        return decode((Dat) payload.asBinaryPayload().getData());
    }

    /**
     * Must return a value whose runtime type matches the data class, since the serializers cast
     * the result to that type.
     */
    public abstract Dat encode(Payl payload) throws Throwable;

    /**
     * Receives a value of the data class in the form chosen by the deserializer.
     */
    public abstract Payl decode(Dat data) throws Throwable;

    /**
     * Default quality for every serialized payload; subclasses override it to grade individual
     * payloads.
     */
    protected Quality determineQuality(Payl payload) {
        return Quality.LOW;
    }

    /**
     * Default adds no metadata; subclasses override it to attach metadata per payload.
     */
    protected Metadata createMetadata(Payl payload) {
        return Metadata.none();
    }
}
