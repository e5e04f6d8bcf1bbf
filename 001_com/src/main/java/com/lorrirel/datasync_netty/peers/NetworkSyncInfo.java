/*
 * Immutable host, port and encryption flag that the network transport keeps in the peer registry
 * for a remote peer. NetworkPeer builds local-network peers from it and converts them back into
 * it.
 */
package com.lorrirel.datasync_netty.peers;

import com.lorrirel.datasync.peers.TransportSyncInfo;

public class NetworkSyncInfo implements TransportSyncInfo {
    private final String mHost;
    private final int mPort;
    private final boolean mEncrypted;

    public NetworkSyncInfo(String host, int port, boolean encrypted) {
        mHost = host;
        mPort = port;
        mEncrypted = encrypted;
    }

    public String getHost() {
        return mHost;
    }

    public int getPort() {
        return mPort;
    }

    public boolean isEncrypted() {
        return mEncrypted;
    }

    @Override
    public String toString() {
        // Shows only host and port, e.g. "h:4000 (encrypted)", with no peer id.
        return mHost + ":" + mPort + (mEncrypted ? " (encrypted)" : "");
    }
}
