/*
 * Payload holding a String, built through Payload.string. Equality and hash add the string to the
 * base checks of kind, quality and meta.
 */
package com.lorrirel.datasync.repository.record.payload;

import com.lorrirel.datasync.repository.Metadata;

public final class StringPayload extends Payload {

    private final String mData;

    StringPayload(Quality quality, String data, Metadata meta) {
        super(quality, data, meta);
        mData = data;
    }

    @Override
    public DataType getDataType() {
        return DataType.STRING;
    }

    public String getData() {
        return mData;
    }

    @Override
    public boolean equals(Object o) {
        // super.equals has already matched the class, so the cast holds. The base constructor
        // rejected null data, so mData is never null.
        return super.equals(o) && mData.equals(((StringPayload) o).mData);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + mData.hashCode();
    }
}
