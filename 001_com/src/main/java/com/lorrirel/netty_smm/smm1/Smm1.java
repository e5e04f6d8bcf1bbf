/*
 * Holds this protocol's wire markers and decoder settings and builds the handlers for one channel.
 * Each call makes a new MessageDecoder, since that decoder keeps per-connection state between
 * reads.
 */
package com.lorrirel.netty_smm.smm1;

import com.lorrirel.netty_smm.utils.DecoderStrictness;

import io.netty.channel.ChannelHandler;
import io.netty.handler.stream.ChunkedWriteHandler;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class Smm1 {

    static final byte[] HEADERS_START_MARKERS = new byte[]{
            (byte) '['
    };

    static final byte[] PART_START_MARKERS = new byte[]{
            (byte) '$'
    };

    static final String PART_START_MARKER_STRING = "$";

    private final DecoderStrictness mStrictness;
    private final File mTempFilesDir;

    private final int mMaxHeaderSize;
    private final int mMaxInMemoryPartSize;

    public Smm1(DecoderStrictness strictness, File tempFilesDir, int maxHeaderSize, int maxInMemoryPartSize) {
        mStrictness = strictness;
        mTempFilesDir = tempFilesDir;
        mMaxHeaderSize = maxHeaderSize;
        mMaxInMemoryPartSize = maxInMemoryPartSize;
    }

    /**
     * When the handlers are added to a pipeline in list order, outbound objects from
     * MessageEncoder pass through ChunkedWriteHandler, which streams the ChunkedNioFile of each
     * part on disk.
     */
    public List<? extends ChannelHandler> createChannelHandlers() {
        return Arrays.asList(
                new ChunkedWriteHandler(),
                new MessageDecoder(mStrictness, mTempFilesDir, mMaxHeaderSize, mMaxInMemoryPartSize),
                new MessageEncoder()
        );
    }
}
