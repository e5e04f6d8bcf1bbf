package com.lorrirel.datasync.sync.codec.base;

import com.lorrirel.datasync.peers.TransportSyncInfo;

/**
 * Encodes the sync infos of one TransportSyncInfo class; subclasses only convert an info of that
 * class.
 */
public abstract class BaseTransportEncoder<D, I extends TransportSyncInfo> {

    private final Class<I> mInfoClass;

    protected BaseTransportEncoder(Class<I> infoClass) {
        mInfoClass = infoClass;
    }

    public boolean canEncode(TransportSyncInfo info) {
        return mInfoClass.isInstance(info);
    }

    /**
     * @throws IllegalArgumentException if the info is not of this encoder's class
     */
    public D encodeTransportSyncInfo(TransportSyncInfo info) {
        if (!canEncode(info)) {
            throw new IllegalArgumentException("Expected sync info of " + mInfoClass + ", given: " + info);
        }
        return encodeTransportSyncInfoImpl(mInfoClass.cast(info));
    }

    protected abstract D encodeTransportSyncInfoImpl(I info);
}
