/*
 * Callbacks for discovery rounds starting and for peers found.
 */
package com.lorrirel.datasync_netty.discovery;

import com.lorrirel.datasync_netty.peers.NetworkPeer;

public interface DiscoveryListener {
    void onDiscoveryTriggered();
    void onPeerDiscovered(NetworkPeer networkPeer);
}
