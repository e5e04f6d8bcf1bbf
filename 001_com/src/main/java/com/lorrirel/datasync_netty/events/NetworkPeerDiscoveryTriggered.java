/*
 * Network event recording that peer discovery was started, with the port value it was given.
 */
package com.lorrirel.datasync_netty.events;

public class NetworkPeerDiscoveryTriggered implements NetworkEvent {
    private final int mPort;

    public NetworkPeerDiscoveryTriggered(int port) {
        mPort = port;
    }

    public int getPort() {
        return mPort;
    }

    @Override
    public String toString() {
        return "NetworkPeerDiscoveryTriggered: port=" + mPort;
    }
}
