/*
 * Tracks what one peer knows about records as immutable snapshots: each add returns a new
 * MyKnowledge, or this when nothing changes. Locally added payloads go through
 * addOwnRecordKnowledge into both the peer knowledge under mMyPeerId and the per-channel map for
 * the record's channels, while remote reports pass through addRemotePeerKnowledge, which drops any
 * part naming mMyPeerId as the knowing peer.
 */
package com.lorrirel.datasync.repository.knowledge;

import com.lorrirel.datasync.peers.PeerId;
import com.lorrirel.datasync.repository.record.Record;
import com.lorrirel.datasync.repository.record.payload.Payload;
import com.lorrirel.datasync.repository.record.payload.PayloadsByQuality;

/**
 * A repository's knowledge, immutable. Own record knowledge is kept inside getPeerKnowledge() under
 * this peer's id, and also per channel. Knowledge that remotes report about this peer is ignored:
 * only payloads actually added count as own knowledge.
 */
public final class MyKnowledge {

    private final PeerId mMyPeerId;
    private final PeerKnowledge mPeerKnowledge;
    private final RecordKnowledgeByChannel mOwnRecordKnowledgeByChannel;

    private MyKnowledge(PeerId myPeerId, PeerKnowledge peerKnowledge, RecordKnowledgeByChannel ownRecordKnowledgeByChannel) {
        mMyPeerId = myPeerId;
        mPeerKnowledge = peerKnowledge;
        mOwnRecordKnowledgeByChannel = ownRecordKnowledgeByChannel;
    }

    public static MyKnowledge none(PeerId myPeerId) {
        return new MyKnowledge(myPeerId, PeerKnowledge.none(), RecordKnowledgeByChannel.none());
    }

    public PeerKnowledge getPeerKnowledge() {
        return mPeerKnowledge;
    }

    public RecordKnowledgeByChannel getOwnRecordKnowledgeByChannel() {
        return mOwnRecordKnowledgeByChannel;
    }

    /**
     * Builds one triple per payload, keyed by the record id and that payload's quality; an empty
     * payload set leaves rk empty, and the snapshot comes back unchanged.
     */
    public MyKnowledge addRecordKnowledge(Record record, PayloadsByQuality payloads) {
        RecordKnowledge rk = RecordKnowledge.none();
        for (Payload payload : payloads) {
            rk = rk.add(record.getId(), payload.getQuality());
        }
        return addOwnRecordKnowledge(record, rk);
    }

    public MyKnowledge addRecordKnowledge(Record record, Payload payload) {
        return addOwnRecordKnowledge(record, RecordKnowledge.none().add(record.getId(), payload.getQuality()));
    }

    /**
     * The identity check returns this only when PeerKnowledge.add returned its receiver each time,
     * which happens when every peer was skipped or had empty knowledge; other calls yield a new
     * snapshot even if no number is new.
     */
    public MyKnowledge addRemotePeerKnowledge(PeerKnowledge peerKnowledge) {
        PeerKnowledge res = mPeerKnowledge;
        for (PeerId knowingPeer : peerKnowledge.getKnowingPeers()) {
            if (!knowingPeer.equals(mMyPeerId)) {
                res = res.add(knowingPeer, peerKnowledge.getForKnowingPeer(knowingPeer));
            }
        }
        return res == mPeerKnowledge ? this : new MyKnowledge(mMyPeerId, res, mOwnRecordKnowledgeByChannel);
    }

    /**
     * The knowing-peer check comes first so an entry about this peer's own knowledge builds
     * nothing.
     */
    public MyKnowledge addRemotePeerKnowledgeEntry(RemotePeerKnowledgeEntry entry) {
        if (entry.getKnowingPeer().equals(mMyPeerId)) {
            return this;
        }
        RecordKnowledge rk = RecordKnowledge.none().add(entry.getCreatingPeer(), entry.getQuality(), entry.getRecordNumbers());
        return addRemotePeerKnowledge(PeerKnowledge.none().add(entry.getKnowingPeer(), rk));
    }

    /**
     * Both structures get the same rk, so own knowledge per channel stays a part of the own-peer
     * entry in mPeerKnowledge.
     */
    private MyKnowledge addOwnRecordKnowledge(Record record, RecordKnowledge rk) {
        if (rk.isNone()) {
            return this;
        }
        return new MyKnowledge(mMyPeerId,
                mPeerKnowledge.add(mMyPeerId, rk),
                mOwnRecordKnowledgeByChannel.add(record.getChannels(), rk));
    }
}
