/*
 * Message part whose data is held in a byte array. Both getters return the array as is, each
 * stream call gets a fresh ByteArrayInputStream over it, and a move to a file writes the whole
 * array.
 */
package com.lorrirel.netty_smm.message;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class InMemoryPart extends Part {

    private final byte[] mData;

    protected InMemoryPart(PartHeader header, byte[] data) {
        super(header);
        mData = data;
    }

    public byte[] getData() {
        return mData;
    }

    @Override
    protected void moveToFileImpl(File destination) throws IOException {
        File dir = destination.getParentFile();
        // Missing parent directories are created first; if mkdirs fails, the FileOutputStream
        // constructor reports the error.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        
        try (FileOutputStream out = new FileOutputStream(destination)) {
            out.write(mData);
        }
    }

    @Override
    public byte[] getDataAsBytes() {
        return mData;
    }

    @Override
    public InputStream getDataStream() {
        return new ByteArrayInputStream(mData);
    }
}
