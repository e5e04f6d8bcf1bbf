/*
 * Message part whose data lives in a file. A move hands the file to FileUtils.move, and reads
 * either load it whole or open a new FileInputStream on it.
 */
package com.lorrirel.netty_smm.message;

import com.lorrirel.datasync.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class OnDiskPart extends Part {

    private final File mData;

    protected OnDiskPart(PartHeader header, File data) {
        super(header);
        mData = data;
    }

    public File getData() {
        return mData;
    }

    @Override
    protected void moveToFileImpl(File destination) throws IOException {
        boolean success = FileUtils.move(mData, destination);
        // A false result from FileUtils.move is turned into an IOException that names both paths.
        if (!success) {
            throw new IOException("Failed moving part data file from " + mData + " to " + destination);
        }
    }

    @Override
    public byte[] getDataAsBytes() throws IOException {
        byte[] res = FileUtils.readAllBytes(mData);
        // A null from readAllBytes is reported as an IOException instead of being returned.
        if (res == null) {
            throw new IOException("Failed reading data from file.");
        }
        return res;
    }

    @Override
    public InputStream getDataStream() throws IOException {
        return new FileInputStream(mData);
    }
}
