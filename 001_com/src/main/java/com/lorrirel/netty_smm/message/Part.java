package com.lorrirel.netty_smm.message;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonValue;
import com.lorrirel.netty_smm.utils.Charsets;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Part of a message. Holds the header and data.
 */
public abstract class Part {

    private final PartHeader mHeader;
    private boolean mMovedToFile = false;

    protected Part(PartHeader header) {
        mHeader = header;
    }

    public PartHeader getHeader() {
        return mHeader;
    }

    /**
     * Moves the part data to the given file.
     *
     * If the part data is already in a file, the file is
     * physically moved to the destination path.
     *
     * The method can be only called once on a part.
     */
    public void moveToFile(File destination) throws IOException {
        // The flag is set before the move runs, so even a failed move blocks any further call.
        if (mMovedToFile) {
            throw new IllegalStateException("Part has already been moved to a file!");
        }
        mMovedToFile = true;
        moveToFileImpl(destination);
    }

    protected abstract void moveToFileImpl(File destination) throws IOException;

    /**
     * Taken from the header, not measured from the data.
     */
    public long getLength() {
        return mHeader.getLength();
    }

    public abstract byte[] getDataAsBytes() throws IOException;

    public abstract InputStream getDataStream() throws IOException;

    /**
     * Loads all data into memory before decoding.
     */
    public String getDataAsString(Charset charset) throws IOException {
        return new String(getDataAsBytes(), charset);
    }

    public JsonValue getDataAsJsonValue() throws IOException {
        // Always decoded as UTF-8, whatever the content.
        return Json.parse(getDataAsString(Charsets.UTF_8));
    }
}
