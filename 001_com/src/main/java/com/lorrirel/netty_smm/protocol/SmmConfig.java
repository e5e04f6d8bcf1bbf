/*
 * Immutable settings for an SmmPeer: the capabilities it checks a handshake result against, the
 * idle timeout that decides whether a timeout handler is installed, and the decoder strictness,
 * temp directory and size limits passed to the SMM/1 handlers.
 */
package com.lorrirel.netty_smm.protocol;

import com.lorrirel.netty_smm.capabilities.Capabilities;
import com.lorrirel.netty_smm.utils.DecoderStrictness;

import java.io.File;

public class SmmConfig {

    private final DecoderStrictness mDecoderStrictness;
    private final File mTempFilesDir;
    private final int mMaxHeaderSize;
    private final int mMaxInMemoryPartSize;
    /**
     * Zero or a negative value means no idle timeout handler is added to the pipeline.
     */
    private final int mIdleTimeoutSeconds;
    /**
     * A negotiated version or feature that is missing from these makes the handshake fail with
     * HandshakeException.
     */
    private final Capabilities mCapabilities;

    public SmmConfig(Capabilities capabilities, DecoderStrictness decoderStrictness, File tempFilesDir, int maxHeaderSize, int maxInMemoryPartSize, int idleTimeoutSeconds) {
        mCapabilities = capabilities;
        mDecoderStrictness = decoderStrictness;
        mTempFilesDir = tempFilesDir;
        mMaxHeaderSize = maxHeaderSize;
        mMaxInMemoryPartSize = maxInMemoryPartSize;
        mIdleTimeoutSeconds = idleTimeoutSeconds;
    }

    public Capabilities getCapabilities() {
        return mCapabilities;
    }

    public DecoderStrictness getDecoderStrictness() {
        return mDecoderStrictness;
    }

    public File getTempFilesDir() {
        return mTempFilesDir;
    }

    public int getMaxHeaderSize() {
        return mMaxHeaderSize;
    }

    public int getMaxInMemoryPartSize() {
        return mMaxInMemoryPartSize;
    }

    public int getIdleTimeoutSeconds() {
        return mIdleTimeoutSeconds;
    }

}
