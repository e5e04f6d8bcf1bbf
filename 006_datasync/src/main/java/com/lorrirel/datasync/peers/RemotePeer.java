package com.lorrirel.datasync.peers;

import com.lorrirel.datasync.repository.Metadata;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What is known about another peer: id, metadata with its version, and per transport name its
 * sync info and contact times.
 */
public final class RemotePeer {

    private final PeerId mId;
    private final Metadata mMeta;
    private final long mMetaVersion;
    private final Map<String, RemotePeerSyncInfo> mSyncInfos;

    private RemotePeer(PeerId id, Metadata meta, long metaVersion, Map<String, RemotePeerSyncInfo> syncInfos) {
        if (id == null) {
            throw new NullPointerException("id");
        }
        mId = id;
        mMeta = (meta != null) ? meta : Metadata.none();
        mMetaVersion = metaVersion;
        mSyncInfos = (syncInfos != null)
                ? Collections.unmodifiableMap(new LinkedHashMap<>(syncInfos))
                : Collections.<String, RemotePeerSyncInfo>emptyMap();
    }

    public static RemotePeer create(PeerId id, Metadata meta, long metaVersion, Map<String, RemotePeerSyncInfo> syncInfos) {
        return new RemotePeer(id, meta, metaVersion, syncInfos);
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

    public Map<String, RemotePeerSyncInfo> getSyncInfos() {
        return mSyncInfos;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RemotePeer)) return false;
        RemotePeer that = (RemotePeer) o;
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
        return "RemotePeer{id=" + mId + ", meta=" + mMeta + ", metaVersion=" + mMetaVersion + ", sync=" + mSyncInfos + "}";
    }
}
