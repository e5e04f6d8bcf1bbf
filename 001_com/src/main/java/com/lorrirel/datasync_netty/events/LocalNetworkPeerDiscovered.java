/*
 * Network event that carries the info of a peer found on the local network, including when it was
 * last seen.
 */
package com.lorrirel.datasync_netty.events;

import com.lorrirel.datasync_netty.peers.DiscoveredPeerInfo;

public class LocalNetworkPeerDiscovered implements NetworkEvent {
    private final DiscoveredPeerInfo mPeerInfo;

    public LocalNetworkPeerDiscovered(DiscoveredPeerInfo peerInfo) {
        mPeerInfo = peerInfo;
    }

    public DiscoveredPeerInfo getPeerInfo() {
        return mPeerInfo;
    }

    @Override
    public String toString() {
        // Needs non-null peer info, and shows only the peer, not the time.
        return "LocalNetworkPeerDiscovered: " + mPeerInfo.getPeer();
    }
}
