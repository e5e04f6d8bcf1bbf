/*
 * Immutable snapshot of one peer that LocalPeer and RemotePeer build on, with the sync info type
 * left to each. The constructor normalizes nulls and copies the map, so the getters never return
 * null. PeersImpl compares snapshots with equals to decide whether a remote changed.
 */
package com.lorrirel.datasync.peers;

import com.lorrirel.datasync.repository.Metadata;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What LocalPeer and RemotePeer share: id, metadata with its version, and per transport name a
 * sync info of type S. Values of different classes are never equal.
 */
public abstract class AbstractPeer<S> {

    private final PeerId mId;
    private final Metadata mMeta;
    private final long mMetaVersion;
    private final Map<String, S> mSyncInfos;

    AbstractPeer(PeerId id, Metadata meta, long metaVersion, Map<String, S> syncInfos) {
        if (id == null) {
            throw new NullPointerException("id");
        }
        mId = id;
        // A null meta becomes Metadata.none(), so equals, hashCode and toString never meet null.
        mMeta = (meta != null) ? meta : Metadata.none();
        mMetaVersion = metaVersion;
        // The caller's map is copied into a LinkedHashMap, which keeps its key order, and wrapped
        // read-only, so later changes to the caller's map do not reach this peer. A null map
        // becomes an empty one.
        mSyncInfos = (syncInfos != null)
                ? Collections.unmodifiableMap(new LinkedHashMap<>(syncInfos))
                : Collections.<String, S>emptyMap();
    }

    public PeerId getId() {
        return mId;
    }

    public Metadata getMeta() {
        return mMeta;
    }

    public long getMetaVersion() {
        return mMetaVersion;
    }

    public Map<String, S> getSyncInfos() {
        return mSyncInfos;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || o.getClass() != getClass()) return false;
        AbstractPeer<?> that = (AbstractPeer<?>) o;
        // Every field takes part, so any new meta, version, transport info or contact time makes
        // the peer count as updated.
        return mMetaVersion == that.mMetaVersion && mId.equals(that.mId)
                && mMeta.equals(that.mMeta) && mSyncInfos.equals(that.mSyncInfos);
    }

    @Override
    public int hashCode() {
        int result = mId.hashCode();
        result = 31 * result + mMeta.hashCode();
        result = 31 * result + Long.hashCode(mMetaVersion);
        result = 31 * result + mSyncInfos.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + mId + ", meta=" + mMeta + ", metaVersion=" + mMetaVersion
                + ", sync=" + mSyncInfos + "}";
    }
}
