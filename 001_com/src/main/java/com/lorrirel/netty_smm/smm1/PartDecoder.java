/*
 * Reads the data of one part whose length comes from its PartHeader. Calls must go prepare, then
 * decode until it returns non-null, then prepare again, because a returned part resets the decoder
 * to the prepare state. After the start marker, a part up to the in-memory limit is buffered until
 * complete. A longer part is streamed into a new ManagedFiles file as its bytes arrive.
 */
package com.lorrirel.netty_smm.smm1;

import com.lorrirel.netty_smm.message.Part;
import com.lorrirel.netty_smm.message.PartHeader;
import com.lorrirel.netty_smm.message.Parts;
import com.lorrirel.netty_smm.utils.DecoderStrictness;
import com.lorrirel.netty_smm.utils.DecoderStrictnessUtils;
import com.lorrirel.netty_smm.utils.ManagedFiles;

import io.netty.buffer.ByteBuf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

class PartDecoder {

    private final DecoderStrictness mStrictness;
    private final int mMaxInMemoryPartSize;

    private ManagedFiles mManagedFiles;
    private PartHeader mHeader;

    private long mOutWritten = 0;
    private File mOutFile;
    private FileChannel mOutChannel;

    private int mState = ST_PREPARE;

    public PartDecoder(DecoderStrictness strictness, int maxInMemoryPartSize) {
        mStrictness = strictness;
        mMaxInMemoryPartSize = maxInMemoryPartSize;
    }

    public PartDecoder prepare(ManagedFiles managedFiles, PartHeader header) {
        if (mState != ST_PREPARE) {
            throw new IllegalStateException("Not in prepare state!");
        }
        mManagedFiles = managedFiles;
        mHeader = header;
        mState = ST_WAIT_FOR_START;
        return this;
    }

    /**
     * Length 0 is answered before any marker check, so an empty part consumes no input.
     */
    public Part decode(ByteBuf in) throws Exception {
        if (mState == ST_PREPARE) {
            throw new IllegalStateException("Not prepared for decoding. (state = " + mState + ")");
        }
        final long expectedLength = mHeader.getLength();

        if (expectedLength == 0) {
            Part res = Parts.empty(mHeader);
            reset();
            return res;
        }

        if (mState == ST_WAIT_FOR_START && waitForStartMarker(in)) {
            mState = ST_READ_DATA;
        }

        if (mState == ST_READ_DATA) {
            // Example: with a limit of 1024, a part of 1024 bytes is kept in memory and one of
            // 1025 bytes goes to disk.
            if (expectedLength > mMaxInMemoryPartSize) {
                return decodeOnDiskPart(in);
            } else {
                return decodeInMemoryPart(in);
            }
        }

        return null;
    }

    private boolean waitForStartMarker(ByteBuf in) {
        return DecoderStrictnessUtils.skipUntilByteMarker(in, Smm1.PART_START_MARKERS, mStrictness,true);
    }

    /**
     * The int cast holds because this path is taken only for lengths up to the int limit. Nothing
     * is read until the whole part is readable; until then the bytes stay buffered.
     */
    private Part decodeInMemoryPart(ByteBuf in) throws IOException {
        final int expectedLength = (int) mHeader.getLength();
        if (expectedLength <= in.readableBytes()) {
            byte[] data = new byte[expectedLength];
            in.readBytes(data);
            Part res = Parts.bytes(mHeader, data);
            reset();
            return res;
        }
        return null;
    }

    /**
     * Takes at most the bytes still owed, leaving any following data in the buffer. Example:
     * length 10000, 8000 written and 5000 readable give decodeNow 2000, which completes the part
     * and leaves 3000. With 1500 readable it writes 1500, reaches 9500 and returns null.
     */
    private Part decodeOnDiskPart(ByteBuf in) throws IOException {
        final long expectedLength = mHeader.getLength();
        final long remaining = expectedLength - mOutWritten;
        final int readable = in.readableBytes();
        final int decodeNow = remaining < readable ? (int) remaining : readable;
        // The bytes are written through a view at the current reader index and only then skipped,
        // so the index and mOutWritten advance by exactly what was written.
        ByteBuffer bytes = in.nioBuffer(in.readerIndex(), decodeNow);
        writeOutFile(bytes);
        in.skipBytes(decodeNow);
        mOutWritten += decodeNow;

        if (mOutWritten == expectedLength) {
            // Built before reset, which clears mHeader and mOutFile.
            Part res = Parts.file(mHeader, mOutFile);
            reset();
            return res;
        }

        return null;
    }

    /**
     * Closes any open part file and drops the header, so it also abandons a part midway, as
     * MessageDecoder does when the handler is removed.
     */
    void reset() throws IOException {
        mState = ST_PREPARE;
        mHeader = null;
        mManagedFiles = null;

        closeOutFile();
    }

    private void initOutFile() throws IOException {
        mOutFile = mManagedFiles.newFile();
        mOutWritten = 0;
        FileOutputStream fos = new FileOutputStream(mOutFile);
        mOutChannel = fos.getChannel();
    }

    private void writeOutFile(ByteBuffer bytes) throws IOException {
        if (mOutChannel == null) {
            initOutFile();
        }

        int toBeWritten = bytes.remaining();
        int written = 0;
        // FileChannel.write may write fewer bytes than remain, so it repeats until the buffer is
        // drained.
        while (written < toBeWritten) {
            written += mOutChannel.write(bytes);
        }
    }

    private void closeOutFile() throws IOException {
        if (mOutChannel == null) {
            return;
        }
        try {
            mOutChannel.close();
        } finally {
            mOutWritten = 0;
            mOutFile = null;
            mOutChannel = null;
        }
    }

    private static final int ST_PREPARE = 0;
    private static final int ST_WAIT_FOR_START = 1;
    private static final int ST_READ_DATA = 2;
}
