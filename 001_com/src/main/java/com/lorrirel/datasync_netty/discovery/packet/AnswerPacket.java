/*
 * Discovery reply that carries the same peer id, sync port and encryption flag as its base class,
 * with no fields of its own.
 */
package com.lorrirel.datasync_netty.discovery.packet;

import com.lorrirel.datasync.peers.PeerId;

public class AnswerPacket extends DiscoveryPacket {

    public AnswerPacket(PeerId peerId, int syncPort, boolean syncEncrypted) {
        super(peerId, syncPort, syncEncrypted);
    }
}
