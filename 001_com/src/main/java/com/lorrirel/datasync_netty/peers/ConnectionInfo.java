/*
 * Pairs the local and remote peers of one connection with the peer registry, so code that holds
 * the connection can report contact with the remote side.
 */
package com.lorrirel.datasync_netty.peers;

import com.lorrirel.datasync.peers.InternalPeers;

public class ConnectionInfo {
    private final NetworkPeer mLocalPeer;
    private final NetworkPeer mRemotePeer;
    private final InternalPeers mPeers;

    public ConnectionInfo(NetworkPeer localPeer, NetworkPeer remotePeer, InternalPeers peers) {
        mLocalPeer = localPeer;
        mRemotePeer = remotePeer;
        mPeers = peers;
    }

    public NetworkPeer getRemotePeer() {
        return mRemotePeer;
    }

    public NetworkPeer getLocalPeer() {
        return mLocalPeer;
    }

    /**
     * Records contact under the "network" transport key, the same key NetworkPeers uses to read
     * remote sync infos.
     */
    public void hadContactWithRemotePeer() {
        mPeers.hadContactWithRemote("network", mRemotePeer.getPeerId());
    }
}
