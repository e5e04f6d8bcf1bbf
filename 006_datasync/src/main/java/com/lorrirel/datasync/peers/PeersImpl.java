package com.lorrirel.datasync.peers;

import com.lorrirel.datasync.clock.Clock;
import com.lorrirel.datasync.database.Counter;
import com.lorrirel.datasync.database.Database;
import com.lorrirel.datasync.eventbus.EventBus;
import com.lorrirel.datasync.eventbus.EventEmitter;
import com.lorrirel.datasync.eventbus.SimpleEventBus;
import com.lorrirel.datasync.peers.events.LocalPeerChanged;
import com.lorrirel.datasync.peers.events.PeersEvent;
import com.lorrirel.datasync.peers.events.RemotePeerAdded;
import com.lorrirel.datasync.peers.events.RemotePeerUpdated;
import com.lorrirel.datasync.repository.Metadata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The peer registry. The local peer's id and meta come from the database, and its meta and sync
 * info versions from persistent database counters, so versions keep growing across restarts.
 * Remote peers are held in memory and learned through info exchanges and contacts.
 *
 * Versions decide every merge: a remote's meta and each transport's sync info are replaced only
 * by ones with a higher version. Contact times are merged by taking the latest.
 */
public class PeersImpl implements InternalPeers {

    private static final String META_VERSION_COUNTER = "peers.metaVersion";
    private static final String INFO_VERSION_COUNTER = "peers.infoVersion";

    /**
     * The version of a remote that is known by id only, lower than any published version.
     */
    private static final long UNKNOWN_VERSION = -1;

    private final Database mDatabase;
    private final Clock mClock;
    private final Counter mMetaVersionCounter;
    private final Counter mInfoVersionCounter;

    private final EventBus<PeersEvent> mEventBus = new SimpleEventBus<>();

    /**
     * Guards mLocal, mRemotes and mShutdown.
     */
    private final Object mMonitor = new Object();
    private LocalPeer mLocal;
    private final Map<PeerId, RemotePeer> mRemotes = new LinkedHashMap<>();
    private boolean mShutdown = false;

    public PeersImpl(Database database, Clock clock) {
        mDatabase = database;
        mClock = clock;
        mMetaVersionCounter = database.getCounter(META_VERSION_COUNTER);
        mInfoVersionCounter = database.getCounter(INFO_VERSION_COUNTER);

        mLocal = LocalPeer.create(database.getPeerId(), database.getPeerMeta(), mMetaVersionCounter.get(),
                Collections.<String, LocalPeerSyncInfo>emptyMap());
    }

    @Override
    public LocalPeer getLocal() {
        synchronized (mMonitor) {
            return mLocal;
        }
    }

    @Override
    public Collection<RemotePeer> getRemotes() {
        synchronized (mMonitor) {
            return new ArrayList<>(mRemotes.values());
        }
    }

    @Override
    public EventEmitter<PeersEvent> getEvents() {
        return mEventBus;
    }

    /**
     * Stores the meta in the database and publishes it under a new version.
     */
    public void setMeta(Metadata meta) {
        LocalPeer changed;
        synchronized (mMonitor) {
            mDatabase.storePeerMeta(meta);
            long version = mMetaVersionCounter.increment();
            mLocal = LocalPeer.create(mLocal.getId(), meta, version, mLocal.getSyncInfos());
            changed = mLocal;
        }
        post(Collections.<PeersEvent>singletonList(LocalPeerChanged.with(changed)));
    }

    /**
     * A null info keeps the transport's entry with a null info under a new version, so remotes
     * learn that the info was withdrawn. Withdrawing an info that was never set changes nothing.
     */
    @Override
    public void setTransportSyncInfo(String transport, TransportSyncInfo infoOrNull) {
        LocalPeer changed;
        synchronized (mMonitor) {
            Map<String, LocalPeerSyncInfo> syncInfos = new LinkedHashMap<>(mLocal.getSyncInfos());
            if (infoOrNull == null && !syncInfos.containsKey(transport)) {
                return;
            }
            long version = mInfoVersionCounter.increment();
            syncInfos.put(transport, LocalPeerSyncInfo.create(infoOrNull, version));
            mLocal = LocalPeer.create(mLocal.getId(), mLocal.getMeta(), mLocal.getMetaVersion(), syncInfos);
            changed = mLocal;
        }
        post(Collections.<PeersEvent>singletonList(LocalPeerChanged.with(changed)));
    }

    /**
     * A remote not known yet is added by id only, since the contact may come before the info
     * exchange that describes it.
     */
    @Override
    public void hadContactWithRemote(String transport, PeerId remote) {
        long now = mClock.syncedTime();
        List<PeersEvent> events = new ArrayList<>(1);

        synchronized (mMonitor) {
            if (remote.equals(mLocal.getId())) {
                return;
            }

            RemotePeer known = mRemotes.get(remote);
            Map<String, RemotePeerSyncInfo> syncInfos = (known != null)
                    ? new LinkedHashMap<>(known.getSyncInfos())
                    : new LinkedHashMap<String, RemotePeerSyncInfo>();
            RemotePeerSyncInfo syncInfo = syncInfos.get(transport);

            syncInfos.put(transport, (syncInfo != null)
                    ? RemotePeerSyncInfo.create(syncInfo.getInfo(), syncInfo.getInfoVersion(),
                            Math.max(syncInfo.getLastContactWithMe(), now),
                            Math.max(syncInfo.getLastContactWithAnyone(), now))
                    : RemotePeerSyncInfo.create(null, UNKNOWN_VERSION, now, now));

            RemotePeer updated = (known != null)
                    ? RemotePeer.create(remote, known.getMeta(), known.getMetaVersion(), syncInfos)
                    : RemotePeer.create(remote, Metadata.none(), UNKNOWN_VERSION, syncInfos);
            putRemote(known, updated, events);
        }
        post(events);
    }

    @Override
    public void updateWithExternalInfo(LocalPeer otherSelf, Collection<RemotePeer> otherRemotes) {
        List<RemotePeer> incoming = new ArrayList<>();
        if (otherSelf != null) {
            incoming.add(asRemotePeer(otherSelf));
        }
        if (otherRemotes != null) {
            incoming.addAll(otherRemotes);
        }

        List<PeersEvent> events = new ArrayList<>();
        synchronized (mMonitor) {
            for (RemotePeer theirs : incoming) {
                if (theirs.getId().equals(mLocal.getId())) {
                    continue;
                }
                RemotePeer ours = mRemotes.get(theirs.getId());
                putRemote(ours, merge(ours, theirs), events);
            }
        }
        post(events);
    }

    @Override
    public Map<PeerId, RemotePeerSyncInfo> getRemoteSyncInfos(String transport) {
        Map<PeerId, RemotePeerSyncInfo> res = new HashMap<>();
        synchronized (mMonitor) {
            for (RemotePeer peer : mRemotes.values()) {
                RemotePeerSyncInfo syncInfo = peer.getSyncInfos().get(transport);
                if (syncInfo != null && syncInfo.getInfo() != null) {
                    res.put(peer.getId(), syncInfo);
                }
            }
        }
        return res;
    }

    /**
     * After shutdown the registry posts no more events.
     */
    public void shutdown() {
        synchronized (mMonitor) {
            mShutdown = true;
        }
    }

    private void putRemote(RemotePeer old, RemotePeer updated, List<PeersEvent> events) {
        if (updated.equals(old)) {
            return;
        }
        mRemotes.put(updated.getId(), updated);
        events.add((old == null) ? RemotePeerAdded.with(updated) : RemotePeerUpdated.with(updated));
    }

    private void post(List<PeersEvent> events) {
        synchronized (mMonitor) {
            if (mShutdown) {
                return;
            }
        }
        mEventBus.post(events);
    }

    /**
     * A peer describing itself tells nothing about contacts, so those start at 0 (never).
     */
    private static RemotePeer asRemotePeer(LocalPeer peer) {
        Map<String, RemotePeerSyncInfo> syncInfos = new LinkedHashMap<>();
        for (Map.Entry<String, LocalPeerSyncInfo> e : peer.getSyncInfos().entrySet()) {
            syncInfos.put(e.getKey(), RemotePeerSyncInfo.create(e.getValue().getInfo(), e.getValue().getInfoVersion(), 0, 0));
        }
        return RemotePeer.create(peer.getId(), peer.getMeta(), peer.getMetaVersion(), syncInfos);
    }

    /**
     * Takes meta and each transport's info where theirs has the higher version. Our own last
     * contact is kept; their last contacts, with them or with anyone, count as contacts with
     * anyone.
     */
    private static RemotePeer merge(RemotePeer ours, RemotePeer theirs) {
        if (ours == null) {
            ours = RemotePeer.create(theirs.getId(), Metadata.none(), UNKNOWN_VERSION, null);
        }

        boolean takeMeta = theirs.getMetaVersion() > ours.getMetaVersion();
        Metadata meta = takeMeta ? theirs.getMeta() : ours.getMeta();
        long metaVersion = takeMeta ? theirs.getMetaVersion() : ours.getMetaVersion();

        Map<String, RemotePeerSyncInfo> syncInfos = new LinkedHashMap<>(ours.getSyncInfos());
        for (Map.Entry<String, RemotePeerSyncInfo> e : theirs.getSyncInfos().entrySet()) {
            RemotePeerSyncInfo o = syncInfos.get(e.getKey());
            RemotePeerSyncInfo t = e.getValue();

            boolean takeInfo = (o == null) || t.getInfoVersion() > o.getInfoVersion();
            long contactWithMe = (o != null) ? o.getLastContactWithMe() : 0;
            long contactWithAnyone = Math.max((o != null) ? o.getLastContactWithAnyone() : 0,
                    Math.max(t.getLastContactWithMe(), t.getLastContactWithAnyone()));

            syncInfos.put(e.getKey(), RemotePeerSyncInfo.create(
                    takeInfo ? t.getInfo() : o.getInfo(),
                    takeInfo ? t.getInfoVersion() : o.getInfoVersion(),
                    contactWithMe, contactWithAnyone));
        }

        return RemotePeer.create(theirs.getId(), meta, metaVersion, syncInfos);
    }
}
