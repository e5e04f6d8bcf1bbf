package com.lorrirel.datasync.repository.record.payload;

import com.lorrirel.datasync.repository.Metadata;

import java.util.Arrays;

/**
 * The byte array is kept as given, not copied, so it must not be changed afterwards.
 */
public final class BinaryPayload extends Payload {

    private final byte[] mData;

    BinaryPayload(Quality quality, byte[] data, Metadata meta) {
        super(quality, data, meta);
        mData = data;
    }

    @Override
    public DataType getDataType() {
        return DataType.BINARY;
    }

    public byte[] getData() {
        return mData;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Arrays.equals(mData, ((BinaryPayload) o).mData);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Arrays.hashCode(mData);
    }
}
