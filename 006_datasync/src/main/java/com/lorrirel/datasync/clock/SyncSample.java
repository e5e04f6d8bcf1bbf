package com.lorrirel.datasync.clock;

/**
 * One measurement against a remote clock: the local time before the request (time1), after the
 * response (time2), and the remote's time sample. The remote time is taken to belong to the
 * midpoint of the round trip, so the error bound is half the round trip plus the remote's own
 * error bound.
 */
public final class SyncSample {

    private final long mTime1;
    private final long mTime2;
    private final TimeSample mRemote;

    public SyncSample(long time1, long time2, TimeSample remote) {
        if (time1 > time2) {
            throw new IllegalArgumentException("time1 must not be after time2: " + time1 + " > " + time2);
        }
        if (remote == null) {
            throw new NullPointerException("remote");
        }
        mTime1 = time1;
        mTime2 = time2;
        mRemote = remote;
    }

    public TimeSample getRemote() {
        return mRemote;
    }

    /**
     * The local time at which the measurement ended.
     */
    public long getLocalTime() {
        return mTime2;
    }

    private long getRoundTrip() {
        return mTime2 - mTime1;
    }

    /**
     * Remote time minus local time, taken at the midpoint of the round trip.
     */
    public long getOffset() {
        long midpoint = mTime1 + getRoundTrip() / 2;
        return mRemote.getTime() - midpoint;
    }

    /**
     * Half the round trip, rounded up, plus the remote's own error bound.
     */
    public long getMaxError() {
        return (getRoundTrip() + 1) / 2 + mRemote.getMaxError();
    }

    /**
     * One hop more than the remote; stays unsynced if the remote is unsynced.
     */
    public int getDistance() {
        int remoteDistance = mRemote.getDistance();
        return (remoteDistance >= TimeSample.UNSYNCED_DISTANCE - 1) ? TimeSample.UNSYNCED_DISTANCE : remoteDistance + 1;
    }

    @Override
    public String toString() {
        return "SyncSample{time1=" + mTime1 + ", time2=" + mTime2 + ", remote=" + mRemote + "}";
    }
}
