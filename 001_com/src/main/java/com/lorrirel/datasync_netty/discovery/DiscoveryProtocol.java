/*
 * Runs the question-and-answer exchange behind peer discovery, independent of the transport: the
 * caller supplies the address type A and the DiscoveryPacketSender. The local peer, if there is
 * one, is turned once into a fixed question packet and a fixed answer packet. Incoming packets
 * enter through handlePacket, which ignores those carrying the local peer id, replies to remote
 * questions with the answer packet, and reports remote answers and non-client-only questions to
 * the Listener. With a null local peer the instance acts as a client only: it asks with the shared
 * client-only question and never answers.
 */
package com.lorrirel.datasync_netty.discovery;

import com.lorrirel.datasync.peers.PeerId;
import com.lorrirel.datasync_netty.discovery.packet.AnswerPacket;
import com.lorrirel.datasync_netty.discovery.packet.DiscoveryPacket;
import com.lorrirel.datasync_netty.discovery.packet.DiscoveryPacketSender;
import com.lorrirel.datasync_netty.discovery.packet.QuestionPacket;
import com.lorrirel.datasync_netty.peers.NetworkPeer;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DiscoveryProtocol {
    
    private static final Logger logger = Logger.getLogger(DiscoveryProtocol.class.getName());

    private final NetworkPeer mLocalSyncPeer;
    private final Listener mListener;
    private final QuestionPacket mQuestionPacket;
    private final AnswerPacket mAnswerPacket;
    
    public DiscoveryProtocol(NetworkPeer localSyncPeer, Listener listener) {
        mLocalSyncPeer = localSyncPeer;
        mListener = listener;
        // Built once, so every send reuses the same packet. A null local peer yields the shared
        // client-only question, which PacketCodec writes as an empty object.
        mQuestionPacket = (localSyncPeer != null) ?
            new QuestionPacket(localSyncPeer.getPeerId(), localSyncPeer.getPort(), localSyncPeer.isEncrypted()) :
            QuestionPacket.CLIENT_ONLY_QUESTION;
        // There is no answer packet without a local peer, so sendAnswerTo then sends nothing.
        mAnswerPacket = (localSyncPeer != null) ?
            new AnswerPacket(localSyncPeer.getPeerId(), localSyncPeer.getPort(), localSyncPeer.isEncrypted()) :
            null;
    }
    
    public NetworkPeer getLocalSyncPeer() {
        return mLocalSyncPeer;
    }

    public QuestionPacket getQuestionPacket() {
        return mQuestionPacket;
    }

    public AnswerPacket getAnswerPacket() {
        return mAnswerPacket;
    }
    
    public <A> void handlePacket(DiscoveryPacket packet, A sender, DiscoveryPacketSender<A> out) {
        if (packet instanceof QuestionPacket) {
            handleQuestion((QuestionPacket)packet, sender, out);
        } else if (packet instanceof AnswerPacket) {
            handleAnswer((AnswerPacket)packet, sender, out);
        }
    }

    /**
     * Used to drop the peer's own packets when they come back to it. With no local peer, no id
     * counts as local.
     */
    private boolean isLocalPeer(PeerId peerId) {
        return (mLocalSyncPeer != null && mLocalSyncPeer.getPeerId().equals(peerId));
    }

    private <A> void handleQuestion(QuestionPacket question, A questionSender, DiscoveryPacketSender<A> out) {
        PeerId peerId = question.getPeerId();
        if (!isLocalPeer(peerId)) {
            logger.info("did receive remote discovery question: " + peerId + " @ " + questionSender);
            // The reply goes out before the listener is called, and it is also sent for
            // client-only questions, so clients without a sync port still learn about this peer.
            sendAnswerTo(questionSender, out);
            // A client-only question names no sync endpoint, so it is answered but not reported as
            // a discovered peer.
            if (!question.isClientOnlyQuestion()) {
                mListener.onPeerDiscovered(question, questionSender);
            }
        } else {
            logger.info("did receive own discovery question - ignoring!");
        }
    }

    private <A> void handleAnswer(AnswerPacket answer, A answerSender, DiscoveryPacketSender<A> out) {
        PeerId peerId = answer.getPeerId();
        if (!isLocalPeer(peerId)) {
            logger.info("did receive remote discovery answer: " + peerId + " @ " + answerSender);
            mListener.onPeerDiscovered(answer, answerSender);
        } else {
            logger.info("did receive own discovery answer - ignoring!");
        }
    }
    
    public <A> void sendQuestion(A to, DiscoveryPacketSender<A> out) {
        // A null sender, such as LocalDiscoveryServer's before start has created one, is logged
        // and the send is skipped.
        if (out == null) {
            logger.log(Level.SEVERE, "Tried to send local discovery question (to receiver "+to+"), but sender is null!");
            return;
        }

        if (mQuestionPacket != null) {
            out.sendPacketTo(to, mQuestionPacket);
        }
    }

    public <A> void sendQuestion(DiscoveryPacketSender<A> out) {
        if (out == null) {
            logger.log(Level.SEVERE, "Tried to send local discovery question, but sender is null!");
            return;
        }

        if (mQuestionPacket != null) {
            out.sendPacketToEveryone(mQuestionPacket);
        }
    }

    public <A> void sendAnswerTo(A to, DiscoveryPacketSender<A> out) {
        if (out == null) {
            logger.log(Level.SEVERE, "Tried to send local discovery answer, but sender is null!");
            return;
        }

        if (mAnswerPacket != null) {
            out.sendPacketTo(to, mAnswerPacket);
        }
    }
    
    
    /**
     * Called with the received packet and the sender address. The address type is whatever the
     * transport passed to handlePacket.
     */
    public interface Listener {
        <A> void onPeerDiscovered(DiscoveryPacket packet, A peerAddress);
    }
    
}
