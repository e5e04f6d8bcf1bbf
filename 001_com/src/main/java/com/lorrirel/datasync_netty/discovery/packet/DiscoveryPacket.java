/*
 * Immutable base for discovery messages: the sending peer's id, the port it syncs on and whether
 * that sync link is encrypted. Subtypes differ only by their class.
 */
package com.lorrirel.datasync_netty.discovery.packet;

import com.lorrirel.datasync.peers.PeerId;

public abstract class DiscoveryPacket {
    private final PeerId mPeerId;
    private final int mSyncPort;
    private final boolean mSyncEncrypted;

    /**
     * peerId may be null, as the client-only question shows.
     */
    public DiscoveryPacket(PeerId peerId, int syncPort, boolean syncEncrypted) {
        mPeerId = peerId;
        mSyncPort = syncPort;
        mSyncEncrypted = syncEncrypted;
    }

    public PeerId getPeerId() {
        return mPeerId;
    }

    public int getSyncPort() {
        return mSyncPort;
    }

    public boolean isSyncEncrypted() {
        return mSyncEncrypted;
    }
}
