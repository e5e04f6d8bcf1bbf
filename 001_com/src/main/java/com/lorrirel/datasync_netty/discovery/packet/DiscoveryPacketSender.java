/*
 * Sends discovery packets either to one receiver address of type A or to every reachable peer.
 */
package com.lorrirel.datasync_netty.discovery.packet;

public interface DiscoveryPacketSender<A> {
    void sendPacketTo(A receiver, DiscoveryPacket packet);
    void sendPacketToEveryone(DiscoveryPacket packet);
}
