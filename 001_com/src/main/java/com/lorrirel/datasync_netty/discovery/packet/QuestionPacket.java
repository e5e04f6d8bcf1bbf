/*
 * Discovery question. One shared instance, with no peer id and port 0, marks a question from a
 * peer that acts only as a client.
 */
package com.lorrirel.datasync_netty.discovery.packet;

import com.lorrirel.datasync.peers.PeerId;

public class QuestionPacket extends DiscoveryPacket {
    public static final QuestionPacket CLIENT_ONLY_QUESTION = new QuestionPacket(null, 0, false);

    public QuestionPacket(PeerId peerId, int syncPort, boolean syncEncrypted) {
        super(peerId, syncPort, syncEncrypted);
    }

    /**
     * This is an identity check: only the shared constant counts, not another packet built with
     * the same null id and zero port.
     */
    public boolean isClientOnlyQuestion() {
        return this == CLIENT_ONLY_QUESTION;
    }
}
