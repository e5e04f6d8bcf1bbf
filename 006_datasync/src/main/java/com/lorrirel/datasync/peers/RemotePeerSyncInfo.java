package com.lorrirel.datasync.peers;

/**
 * What is known about one transport of a remote peer: its sync info (null when unknown or
 * withdrawn) with the version it was published under, the synced time of our last contact with
 * it, and the latest contact anyone reported having had with it (0 for never).
 */
public final class RemotePeerSyncInfo {

    private final TransportSyncInfo mInfo;
    private final long mInfoVersion;
    private final long mLastContactWithMe;
    private final long mLastContactWithAnyone;

    private RemotePeerSyncInfo(TransportSyncInfo info, long infoVersion, long lastContactWithMe, long lastContactWithAnyone) {
        mInfo = info;
        mInfoVersion = infoVersion;
        mLastContactWithMe = lastContactWithMe;
        mLastContactWithAnyone = lastContactWithAnyone;
    }

    public static RemotePeerSyncInfo create(TransportSyncInfo info, long infoVersion,
                                            long lastContactWithMe, long lastContactWithAnyone) {
        return new RemotePeerSyncInfo(info, infoVersion, lastContactWithMe, lastContactWithAnyone);
    }

    public TransportSyncInfo getInfo() {
        return mInfo;
    }

    public long getInfoVersion() {
        return mInfoVersion;
    }

    public long getLastContactWithMe() {
        return mLastContactWithMe;
    }

    public long getLastContactWithAnyone() {
        return mLastContactWithAnyone;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RemotePeerSyncInfo)) return false;
        RemotePeerSyncInfo that = (RemotePeerSyncInfo) o;
        return mInfoVersion == that.mInfoVersion
                && mLastContactWithMe == that.mLastContactWithMe
                && mLastContactWithAnyone == that.mLastContactWithAnyone
                && (mInfo != null ? mInfo.equals(that.mInfo) : that.mInfo == null);
    }

    @Override
    public int hashCode() {
        int result = (mInfo != null ? mInfo.hashCode() : 0);
        result = 31 * result + Long.hashCode(mInfoVersion);
        result = 31 * result + Long.hashCode(mLastContactWithMe);
        result = 31 * result + Long.hashCode(mLastContactWithAnyone);
        return result;
    }

    @Override
    public String toString() {
        return "RemotePeerSyncInfo{info=" + mInfo + ", infoVersion=" + mInfoVersion
                + ", contactMe=" + mLastContactWithMe + ", contactAny=" + mLastContactWithAnyone + "}";
    }
}
