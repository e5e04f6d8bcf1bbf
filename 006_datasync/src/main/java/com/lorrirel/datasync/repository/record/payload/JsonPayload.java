/*
 * Payload holding a JSON value, built through Payload.json. Equality and hash add the JSON value
 * to the base checks of kind, quality and meta.
 */
package com.lorrirel.datasync.repository.record.payload;

import com.eclipsesource.json.JsonValue;
import com.lorrirel.datasync.repository.Metadata;

/**
 * The JsonValue is kept as given, not copied, so it must not be changed afterwards.
 */
public final class JsonPayload extends Payload {

    private final JsonValue mData;

    JsonPayload(Quality quality, JsonValue data, Metadata meta) {
        // The base constructor rejects null data, so mData is never null in equals and hashCode.
        super(quality, data, meta);
        mData = data;
    }

    @Override
    public DataType getDataType() {
        return DataType.JSON;
    }

    public JsonValue getData() {
        return mData;
    }

    @Override
    public boolean equals(Object o) {
        // The cast is sound because super.equals has already checked that both objects share the
        // same class.
        return super.equals(o) && mData.equals(((JsonPayload) o).mData);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + mData.hashCode();
    }
}
