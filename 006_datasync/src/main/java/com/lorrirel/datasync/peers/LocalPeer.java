package com.lorrirel.datasync.peers;

import com.lorrirel.datasync.repository.Metadata;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A peer as it describes itself: id, metadata with its version, and one sync info per transport
 * name. Also the form in which other peers describe themselves to us.
 */
public final class LocalPeer {

    private final PeerId mId;
    private final Metadata mMeta;
    private final long mMetaVersion;
    private final Map<String, LocalPeerSyncInfo> mSyncInfos;

    private LocalPeer(PeerId id, Metadata meta, long metaVersion, Map<String, LocalPeerSyncInfo> syncInfos) {
        if (id == null) {
            throw new NullPointerException("id");
        }
        mId = id;
        mMeta = (meta != null) ? meta : Metadata.none();
        mMetaVersion = metaVersion;
        mSyncInfos = (syncInfos != null)
                ? Collections.unmodifiableMap(new LinkedHashMap<>(syncInfos))
                : Collections.<String, LocalPeerSyncInfo>emptyMap();
    }

    public static LocalPeer create(PeerId id, Metadata meta, long metaVersion, Map<String, LocalPeerSyncInfo> syncInfos) {
        return new LocalPeer(id, meta, metaVersion, syncInfos);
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

    public Map<String, LocalPeerSyncInfo> getSyncInfos() {
        return mSyncInfos;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LocalPeer)) return false;
        LocalPeer that = (LocalPeer) o;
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
        return "LocalPeer{id=" + mId + ", meta=" + mMeta + ", metaVersion=" + mMetaVersion + ", sync=" + mSyncInfos + "}";
    }
}
