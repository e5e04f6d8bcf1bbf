/*
 * Selects which pool NetworkPeers.getAnyPeer draws from: local network, cloud, or both combined.
 */
package com.lorrirel.datasync_netty.peers;

public enum NetworkPeerType {
    LOCAL_NETWORK,
    CLOUD,
    ANY
}
