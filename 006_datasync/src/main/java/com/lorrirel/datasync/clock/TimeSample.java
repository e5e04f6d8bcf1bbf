package com.lorrirel.datasync.clock;

/**
 * What a clock reports about itself: its synced time, its distance in hops from a master clock
 * and its error bound against that master, in milliseconds.
 */
public final class TimeSample {

    /**
     * The distance of a clock that was never synced with a master. Samples of such a clock are
     * not adopted by others.
     */
    public static final int UNSYNCED_DISTANCE = Integer.MAX_VALUE;

    private final long mTime;
    private final int mDistance;
    private final long mMaxError;

    public TimeSample(long time, int distance, long maxError) {
        mTime = time;
        mDistance = distance;
        mMaxError = maxError;
    }

    public long getTime() {
        return mTime;
    }

    public int getDistance() {
        return mDistance;
    }

    public long getMaxError() {
        return mMaxError;
    }

    public boolean isSynced() {
        return mDistance != UNSYNCED_DISTANCE;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TimeSample)) return false;
        TimeSample that = (TimeSample) o;
        return mTime == that.mTime && mDistance == that.mDistance && mMaxError == that.mMaxError;
    }

    @Override
    public int hashCode() {
        int result = Long.hashCode(mTime);
        result = 31 * result + mDistance;
        result = 31 * result + Long.hashCode(mMaxError);
        return result;
    }

    @Override
    public String toString() {
        return "TimeSample{time=" + mTime + ", distance=" + (isSynced() ? String.valueOf(mDistance) : "unsynced")
                + ", maxError=" + mMaxError + "}";
    }
}
