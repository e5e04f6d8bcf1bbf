package com.lorrirel.datasync.peers;

import com.lorrirel.datasync.clock.Clock;
import com.lorrirel.datasync.database.in_memory.InMemoryDatabase;
import com.lorrirel.datasync.eventbus.EventListener;
import com.lorrirel.datasync.peers.events.PeersEvent;
import com.lorrirel.datasync.peers.events.RemotePeerAdded;
import com.lorrirel.datasync.peers.events.RemotePeerUpdated;
import com.lorrirel.datasync.repository.Metadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.*;

public class PeersImplTest {

    private static final class Info implements TransportSyncInfo {
        final int port;

        Info(int port) {
            this.port = port;
        }
    }

    private final PeersImpl a = new PeersImpl(new InMemoryDatabase(), new Clock());
    private final PeersImpl b = new PeersImpl(new InMemoryDatabase(), new Clock());
    private final PeersImpl c = new PeersImpl(new InMemoryDatabase(), new Clock());

    /** What b learns from an info exchange with a (a's side of InfoAction/InfoHandler). */
    private void bLearnsFromA() {
        b.updateWithExternalInfo(a.getLocal(), a.getRemotes());
    }

    private RemotePeer remote(PeersImpl peers, PeerId id) {
        for (RemotePeer r : peers.getRemotes()) {
            if (r.getId().equals(id)) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void newerVersionsWinAndWithdrawnInfoPropagates() {
        PeerId aId = a.getLocal().getId();
        List<PeersEvent> events = new ArrayList<>();
        b.getEvents().subscribe(new EventListener<PeersEvent>() {
            @Override
            public void onEvent(PeersEvent event) {
                events.add(event);
            }
        });

        // Contact before any info: a placeholder that the first info replaces.
        b.hadContactWithRemote("net", aId);
        assertTrue(b.getRemoteSyncInfos("net").isEmpty());

        a.setMeta(Metadata.with("name", "one"));
        a.setTransportSyncInfo("net", new Info(1));
        bLearnsFromA();
        assertEquals("one", remote(b, aId).getMeta().get("name"));
        assertEquals(1, ((Info) b.getRemoteSyncInfos("net").get(aId).getInfo()).port);
        assertTrue(events.get(0) instanceof RemotePeerAdded);
        assertTrue(events.get(1) instanceof RemotePeerUpdated);

        // An older description (lower versions) does not overwrite newer knowledge.
        LocalPeer old = a.getLocal();
        a.setMeta(Metadata.with("name", "two"));
        a.setTransportSyncInfo("net", new Info(2));
        bLearnsFromA();
        b.updateWithExternalInfo(old, null);
        assertEquals("two", remote(b, aId).getMeta().get("name"));
        assertEquals(2, ((Info) b.getRemoteSyncInfos("net").get(aId).getInfo()).port);

        // Unchanged info raises no event.
        int numEvents = events.size();
        bLearnsFromA();
        assertEquals(numEvents, events.size());

        // Withdrawing keeps the entry under a new version, so b drops the info too.
        a.setTransportSyncInfo("net", null);
        bLearnsFromA();
        assertFalse(b.getRemoteSyncInfos("net").containsKey(aId));
        assertEquals(a.getLocal().getSyncInfos().get("net").getInfoVersion(),
                remote(b, aId).getSyncInfos().get("net").getInfoVersion());
    }

    @Test
    public void thirdPeersAndContactTimesAreMergedButNotSelf() {
        PeerId aId = a.getLocal().getId();
        PeerId cId = c.getLocal().getId();
        c.setTransportSyncInfo("net", new Info(3));

        // a meets c, then tells b about c; b also knows about itself only from a.
        a.updateWithExternalInfo(c.getLocal(), Collections.<RemotePeer>emptyList());
        a.hadContactWithRemote("net", cId);
        a.updateWithExternalInfo(b.getLocal(), null);
        bLearnsFromA();

        assertNull("own id is never a remote", remote(b, b.getLocal().getId()));
        RemotePeerSyncInfo cAtB = b.getRemoteSyncInfos("net").get(cId);
        assertEquals(3, ((Info) cAtB.getInfo()).port);
        RemotePeerSyncInfo cAtA = remote(a, cId).getSyncInfos().get("net");
        assertTrue(cAtA.getLastContactWithMe() > 0);
        // a's contact with c is a contact with anyone for b, not with b itself.
        assertEquals(0, cAtB.getLastContactWithMe());
        assertEquals(cAtA.getLastContactWithMe(), cAtB.getLastContactWithAnyone());

        // b's own contact is kept when a's older knowledge comes in again.
        b.hadContactWithRemote("net", cId);
        long bContact = remote(b, cId).getSyncInfos().get("net").getLastContactWithMe();
        bLearnsFromA();
        Map<PeerId, RemotePeerSyncInfo> infos = b.getRemoteSyncInfos("net");
        assertEquals(bContact, infos.get(cId).getLastContactWithMe());
        assertNotNull(remote(b, aId));
    }
}
