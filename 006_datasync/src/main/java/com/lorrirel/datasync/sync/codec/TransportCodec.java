package com.lorrirel.datasync.sync.codec;

import com.lorrirel.datasync.peers.TransportSyncInfo;
import com.lorrirel.datasync.sync.codec.base.BaseTransportDecoder;
import com.lorrirel.datasync.sync.codec.base.BaseTransportEncoder;

/**
 * Converts one transport's sync infos to and from a message codec's data type D. A transport
 * registers it with the codec factory for each message codec it supports.
 */
public interface TransportCodec<D> {

    BaseTransportEncoder<D, ? extends TransportSyncInfo> createTransportEncoder();

    BaseTransportDecoder<D, ? extends TransportSyncInfo> createTransportDecoder();
}
