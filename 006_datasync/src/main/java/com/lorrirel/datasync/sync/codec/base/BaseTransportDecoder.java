package com.lorrirel.datasync.sync.codec.base;

import com.lorrirel.datasync.peers.TransportSyncInfo;

/**
 * Decodes the sync infos of one TransportSyncInfo class; subclasses only convert the data.
 */
public abstract class BaseTransportDecoder<D, I extends TransportSyncInfo> {

    public TransportSyncInfo decodeTransportSyncInfo(D data) {
        if (data == null) {
            throw new NullPointerException("data");
        }
        return decodeTransportSyncInfoImpl(data);
    }

    protected abstract I decodeTransportSyncInfoImpl(D data);
}
