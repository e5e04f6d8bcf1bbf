/*
 * Callback that receives a decoded discovery packet together with the sender's address of type A.
 */
package com.lorrirel.datasync_netty.discovery.packet;

public interface DiscoveryPacketHandler<A> {
    void handlePacket(DiscoveryPacket packet, A sender);
}
