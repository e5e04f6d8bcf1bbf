/*
 * Tests RecordKnowledge set operations, which are kept per creating peer and quality, and how
 * MyKnowledge for peer p keeps its own knowledge apart from remote claims and groups it by
 * channel. a and b are reused after they are combined, so these operations are expected to leave
 * their inputs unchanged.
 */
package com.lorrirel.datasync.repository.knowledge;

import com.lorrirel.datasync.peers.PeerId;
import com.lorrirel.datasync.repository.record.Channel;
import com.lorrirel.datasync.repository.record.Record;
import com.lorrirel.datasync.repository.record.RecordId;
import com.lorrirel.datasync.repository.record.payload.Payload;
import com.lorrirel.datasync.repository.record.payload.Quality;
import com.lorrirel.datasync.util.DiscreteRangeSet;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.*;

public class KnowledgeTest {

    private final PeerId p = PeerId.random();
    private final PeerId q = PeerId.random();

    /**
     * Range text such as "1-10" gives numbers 1 to 10 of one peer at one quality.
     */
    private RecordKnowledge rk(PeerId peer, Quality quality, String numbers) {
        return RecordKnowledge.none().add(peer, quality, DiscreteRangeSet.fromString(numbers));
    }

    @Test
    public void unionIntersectionDifference() {
        RecordKnowledge a = rk(p, Quality.LOW, "1-10").add(rk(p, Quality.HIGH, "1-3")).add(rk(q, Quality.LOW, "7"));
        RecordKnowledge b = rk(p, Quality.LOW, "5-20").add(rk(p, Quality.MEDIUM, "1-3"));

        // For p at LOW, 1-10 plus 5-20 gives 1-20; a lies inside the union, so intersecting
        // returns a.
        RecordKnowledge union = a.add(b);
        assertEquals("1-20", union.getForCreatingPeer(p).get(Quality.LOW).getRecordNumbers().toString());
        assertEquals(a, union.intersection(a));

        // Only p at LOW is shared: 1-10 and 5-20 give 5-10.
        RecordKnowledge both = a.intersection(b);
        assertEquals(rk(p, Quality.LOW, "5-10"), both);

        // compared per quality: knowing record 2 at MEDIUM does not cover it at HIGH
        RecordKnowledge missing = a.difference(b);
        assertEquals(rk(p, Quality.LOW, "1-4").add(rk(p, Quality.HIGH, "1-3")).add(rk(q, Quality.LOW, "7")), missing);
        // b lies within the union.
        assertTrue(b.difference(union).isNone());
        assertEquals(Collections.singleton(p), b.getPeers());

        assertTrue(RecordKnowledge.none().intersection(a).isNone());
        assertFalse(RecordKnowledge.none().contains(RecordId.create(p, 1)));
        assertTrue(a.contains(RecordId.create(q, 7)));
        // q's record 7 is known only at LOW.
        assertFalse(a.contains(RecordId.create(q, 7), Quality.HIGH));
    }

    @Test
    public void myKnowledgeKeepsOwnKnowledgeApart() {
        Record r1 = Record.create(1, p, 0, 0, Channel.withNames("a"), null);
        Record r2 = Record.create(2, q, 0, 0, Channel.withNames("b"), null);
        MyKnowledge mine = MyKnowledge.none(p)
                .addRecordKnowledge(r1, Payload.string(Quality.LOW, "x", null))
                .addRecordKnowledge(r2, Payload.string(Quality.HIGH, "y", null));

        // what a remote claims about this peer is ignored; what it knows itself is kept
        PeerKnowledge remote = PeerKnowledge.none()
                .add(p, rk(p, Quality.LOW, "1-100"))
                .add(q, rk(q, Quality.HIGH, "1-2"));
        // Neither the bulk claim about p nor the entry with p as the knowing peer may change p's
        // own knowledge.
        mine = mine.addRemotePeerKnowledge(remote)
                .addRemotePeerKnowledgeEntry(new RemotePeerKnowledgeEntry(p, p, Quality.HIGH, DiscreteRangeSet.point(9)));

        RecordKnowledge own = rk(p, Quality.LOW, "1").add(rk(q, Quality.HIGH, "2"));
        // p's knowledge comes only from its stored records: record 1 of p at LOW and record 2 of q
        // at HIGH.
        assertEquals(own, mine.getPeerKnowledge().getForKnowingPeer(p));
        // Claims about other knowing peers are kept as given.
        assertEquals(rk(q, Quality.HIGH, "1-2"), mine.getPeerKnowledge().getForKnowingPeer(q));
        assertTrue(mine.getPeerKnowledge().getForKnowingPeer(PeerId.random()).isNone());

        // r1 is in channel a and r2 in channel b; an unknown channel gives none, and several
        // channels give their union.
        RecordKnowledgeByChannel byChannel = mine.getOwnRecordKnowledgeByChannel();
        assertEquals(rk(p, Quality.LOW, "1"), byChannel.getForChannel(Channel.withName("a")));
        assertTrue(byChannel.getForChannel(Channel.withName("c")).isNone());
        assertEquals(own, byChannel.getForChannels(Arrays.asList(Channel.withName("a"), Channel.withName("b"))));
    }
}
