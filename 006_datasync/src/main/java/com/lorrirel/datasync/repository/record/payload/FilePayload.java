package com.lorrirel.datasync.repository.record.payload;

import com.lorrirel.datasync.repository.Metadata;

import java.io.File;

/**
 * Refers to a file on disk. Once the payload is added to a repository, the file is the one in the
 * realm's file storage.
 */
public final class FilePayload extends Payload {

    private final File mData;

    FilePayload(Quality quality, File data, Metadata meta) {
        super(quality, data, meta);
        mData = data;
    }

    @Override
    public DataType getDataType() {
        return DataType.FILE;
    }

    public File getData() {
        return mData;
    }

    /**
     * Same as getData().
     */
    public File getFile() {
        return mData;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && mData.equals(((FilePayload) o).mData);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + mData.hashCode();
    }

    @Override
    public String toString() {
        return super.toString() + " " + mData;
    }
}
