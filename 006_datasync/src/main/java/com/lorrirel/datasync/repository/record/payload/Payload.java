/*
 * Base of the four payload kinds, each in its own subclass that keeps the data in a typed field.
 * The constructor is package-private, so payloads come from the static factories or this package.
 * It validates quality and data and defaults the meta. Equality is split: the base compares class,
 * quality and meta, and each subclass ANDs in its data. The as...Payload casts all go through one
 * checked helper.
 */
package com.lorrirel.datasync.repository.record.payload;

import com.eclipsesource.json.JsonValue;
import com.lorrirel.datasync.repository.Metadata;

import java.io.File;

/**
 * Immutable payload of a record at one quality. The static factories return the specific subtype
 * for each kind of data; the as...Payload() methods cast back and throw IllegalStateException for
 * a payload of another kind.
 */
public abstract class Payload {

    public enum DataType {
        STRING, JSON, BINARY, FILE
    }

    private final Quality mQuality;
    private final Metadata mMeta;

    /**
     * Data arrives as Object only for the null check; it is not stored here, since each subclass
     * keeps the reference in its own typed field.
     */
    Payload(Quality quality, Object data, Metadata meta) {
        if (quality == null) {
            throw new IllegalArgumentException("payload quality must not be null");
        }
        if (data == null) {
            throw new IllegalArgumentException("payload data must not be null");
        }
        mQuality = quality;
        // A null meta becomes Metadata.none(), so equals, hashCode and toString can call mMeta
        // directly.
        mMeta = (meta != null) ? meta : Metadata.none();
    }

    public static StringPayload string(Quality quality, String data, Metadata meta) {
        return new StringPayload(quality, data, meta);
    }

    public static JsonPayload json(Quality quality, JsonValue data, Metadata meta) {
        return new JsonPayload(quality, data, meta);
    }

    public static BinaryPayload binary(Quality quality, byte[] data, Metadata meta) {
        return new BinaryPayload(quality, data, meta);
    }

    public static FilePayload file(Quality quality, File data, Metadata meta) {
        return new FilePayload(quality, data, meta);
    }

    public Quality getQuality() {
        return mQuality;
    }

    public Metadata getMeta() {
        return mMeta;
    }

    public abstract DataType getDataType();

    public StringPayload asStringPayload() {
        return as(StringPayload.class);
    }

    public JsonPayload asJsonPayload() {
        return as(JsonPayload.class);
    }

    public BinaryPayload asBinaryPayload() {
        return as(BinaryPayload.class);
    }

    public FilePayload asFilePayload() {
        return as(FilePayload.class);
    }

    /**
     * Checks the runtime class before casting, so asFilePayload on a StringPayload throws
     * IllegalStateException with "Payload of type STRING is not a FilePayload" instead of a
     * ClassCastException.
     */
    private <P extends Payload> P as(Class<P> payloadClass) {
        if (!payloadClass.isInstance(this)) {
            throw new IllegalStateException("Payload of type " + getDataType() + " is not a " + payloadClass.getSimpleName());
        }
        return payloadClass.cast(this);
    }

    /**
     * Compares kind, quality and meta; subclasses add their data.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class check means two payloads of different kinds are never equal, even with
        // equal quality and meta. It also makes the subclasses' casts after super.equals sound.
        if (o == null || getClass() != o.getClass()) return false;
        Payload that = (Payload) o;
        // Quality is an enum, so comparing by identity is enough.
        return mQuality == that.mQuality && mMeta.equals(that.mMeta);
    }

    @Override
    public int hashCode() {
        // Subclasses build on this value as 31 * super.hashCode() plus the hash of their data.
        return 31 * mQuality.hashCode() + mMeta.hashCode();
    }

    @Override
    public String toString() {
        // Meta is printed only when it has entries, so a low-quality string payload without meta
        // prints as "STRING/LOW".
        return getDataType() + "/" + mQuality + (mMeta.getAll().isEmpty() ? "" : " " + mMeta);
    }
}
