/*
 * Stores header values in two layers, global headers and per-peer overrides, both guarded by one
 * monitor. get merges them into a new map in which a peer's value replaces a global one of the
 * same name. The fluent methods and the two accessor views write into the same maps under the same
 * lock, so writers may run on any thread alongside readers.
 */
package com.lorrirel.datasync_netty.utils;

import com.lorrirel.datasync.peers.PeerId;

import java.util.HashMap;
import java.util.Map;

public class SyncHeaders<Val> {

    /**
     * The inner accessor classes lock this same object, so all reads and writes of both maps are
     * serialized.
     */
    private final Object mMonitor = new Object();

    private final Map<String, Val> mGlobals = new HashMap<>();
    private final Map<PeerId, Map<String, Val>> mByPeer = new HashMap<>();


    public Map<String, Val> get() {
        // A null peer selects the globals alone.
        return get(null);
    }

    /**
     * With globals {a=1, b=2} and this peer's {b=3}, the result is {a=1, b=3}: globals are copied
     * first and the peer's entries overwrite them.
     */
    public Map<String, Val> get(PeerId peerId) {
        Map<String,Val> headers;
        synchronized (mMonitor) {
            headers = new HashMap<>();
            headers.putAll(mGlobals);
            if (peerId != null) {
                Map<String, Val> peerHeaders = mByPeer.get(peerId);
                if (peerHeaders != null) {
                    headers.putAll(peerHeaders);
                }
            }
        }
        // A fresh map each call, so later changes by the caller or the store do not affect each
        // other.
        return headers;
    }

    public SyncHeaders<Val> setGlobalHeader(String header, Val value) {
        synchronized (mMonitor) {
            mGlobals.put(header, value);
        }
        return this;
    }

    public SyncHeaders<Val> setPeerHeader(PeerId peerId, String header, Val value) {
        synchronized (mMonitor) {
            // The per-peer map is created on the first write for that peer.
            Map<String, Val> headers = mByPeer.get(peerId);
            if (headers == null) {
                headers = new HashMap<>();
                mByPeer.put(peerId, headers);
            }
            headers.put(header, value);
        }
        return this;
    }

    public SyncHeaders<Val> clearGlobalHeaders() {
        synchronized (mMonitor) {
            mGlobals.clear();
        }
        return this;
    }

    /**
     * Drops the peer's whole map; a later setPeerHeader for that peer creates a new one.
     */
    public SyncHeaders<Val> clearPeerHeaders(PeerId peerId) {
        synchronized (mMonitor) {
            mByPeer.remove(peerId);
        }
        return this;
    }

    public SyncHeaders<Val> clearAll() {
        synchronized (mMonitor) {
            mGlobals.clear();
            mByPeer.clear();
        }
        return this;
    }


    /**
     * GlobalsAccessor has no fields, so each call returns an equivalent new view.
     */
    public SyncHeadersAccessor<Val> globals() {
        return new GlobalsAccessor();
    }

    /**
     * Holds only the peer id. Every write takes the outer lock.
     */
    public SyncHeadersAccessor<Val> forPeer(PeerId peerId) {
        return new ByPeerAccessor(peerId);
    }

    public static interface SyncHeadersAccessor<Val> {

        /**
         * Each entry goes through set and takes the lock on its own, so a concurrent get may see
         * only part of the batch.
         */
        default SyncHeadersAccessor<Val> setAll(Map<String, Val> values) {
            for (var e : values.entrySet()) {
                set(e.getKey(), e.getValue());
            }
            return this;
        }

        SyncHeadersAccessor<Val> set(String name, Val value);

        SyncHeadersAccessor<Val> remove(String name);

        SyncHeadersAccessor<Val> clear();

    }

    /**
     * Writes go through the outer methods or lock the outer monitor, so this view keeps no state
     * of its own.
     */
    private final class GlobalsAccessor implements SyncHeadersAccessor<Val> {

        @Override
        public SyncHeadersAccessor<Val> set(String name, Val value) {
            setGlobalHeader(name, value);
            return this;
        }

        @Override
        public SyncHeadersAccessor<Val> remove(String name) {
            synchronized (mMonitor) {
                mGlobals.remove(name);
            }
            return this;
        }

        @Override
        public SyncHeadersAccessor<Val> clear() {
            clearGlobalHeaders();
            return this;
        }
    }


    private final class ByPeerAccessor implements SyncHeadersAccessor<Val> {

        private final PeerId mPeerId;

        private ByPeerAccessor(PeerId peerId) {
            mPeerId = peerId;
        }

        @Override
        public SyncHeadersAccessor<Val> set(String name, Val value) {
            setPeerHeader(mPeerId, name, value);
            return this;
        }

        @Override
        public SyncHeadersAccessor<Val> remove(String name) {
            // Only the peer's own value goes, so get(peerId) then returns any global value of the
            // same name.
            synchronized (mMonitor) {
                // A peer without a map has nothing to remove, and none is created.
                Map<String, Val> headers = mByPeer.get(mPeerId);
                if (headers != null) {
                    headers.remove(name);
                }
            }
            return this;
        }

        @Override
        public SyncHeadersAccessor<Val> clear() {
            clearPeerHeaders(mPeerId);
            return this;
        }
    }

}
