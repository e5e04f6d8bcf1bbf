package com.lorrirel.datasync.peers;

/**
 * Transport-specific data that tells other peers how to reach this peer, such as a host and port.
 * Each transport has its own implementation and a TransportCodec to send it.
 */
public interface TransportSyncInfo {
}
