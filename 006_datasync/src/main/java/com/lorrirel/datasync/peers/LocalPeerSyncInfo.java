package com.lorrirel.datasync.peers;

/**
 * One transport's sync info of the local peer, with the version it was published under. A null
 * info means the info was withdrawn; the entry is kept so the higher version tells remotes so.
 */
public final class LocalPeerSyncInfo {

    private final TransportSyncInfo mInfo;
    private final long mInfoVersion;

    private LocalPeerSyncInfo(TransportSyncInfo info, long infoVersion) {
        mInfo = info;
        mInfoVersion = infoVersion;
    }

    public static LocalPeerSyncInfo create(TransportSyncInfo info, long infoVersion) {
        return new LocalPeerSyncInfo(info, infoVersion);
    }

    public TransportSyncInfo getInfo() {
        return mInfo;
    }

    public long getInfoVersion() {
        return mInfoVersion;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LocalPeerSyncInfo)) return false;
        LocalPeerSyncInfo that = (LocalPeerSyncInfo) o;
        return mInfoVersion == that.mInfoVersion
                && (mInfo != null ? mInfo.equals(that.mInfo) : that.mInfo == null);
    }

    @Override
    public int hashCode() {
        return 31 * (mInfo != null ? mInfo.hashCode() : 0) + Long.hashCode(mInfoVersion);
    }

    @Override
    public String toString() {
        return "LocalPeerSyncInfo{info=" + mInfo + ", infoVersion=" + mInfoVersion + "}";
    }
}
