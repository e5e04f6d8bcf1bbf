package com.lorrirel.datasync.clock;

/**
 * A clock that is synced with a master clock through sync samples taken against other peers.
 * syncedTime() is the local time corrected by the offset of the best sample; before any sample is
 * adopted it equals the local time.
 *
 * The best sample is the one with the lowest error bound, where a sample's bound grows with its
 * age by the assumed drift of the local clock. Ties go to the sample fewer hops from the master.
 * Samples from unsynced clocks are never adopted.
 */
public class Clock {

    /**
     * Assumed worst-case drift of the local clock: 100 ppm, that is 0.1 ms per second.
     */
    private static final double DRIFT_RATE = 1e-4;

    private SyncSample mBestSample;

    public Clock() {
    }

    public long localTime() {
        return System.currentTimeMillis();
    }

    public long syncedTime() {
        SyncSample sample = getBestSample();
        long local = localTime();
        return (sample != null) ? local + sample.getOffset() : local;
    }

    public void addSyncSample(SyncSample sample) {
        if (sample == null || !sample.getRemote().isSynced()) {
            return;
        }

        synchronized (this) {
            long now = localTime();
            if (mBestSample == null || isBetter(sample, mBestSample, now)) {
                mBestSample = sample;
            }
        }
    }

    /**
     * This clock's synced time, its distance from the master and its current error bound, as
     * reported to other peers.
     */
    public TimeSample getTimeSample() {
        SyncSample sample = getBestSample();
        long local = localTime();
        if (sample == null) {
            return new TimeSample(local, TimeSample.UNSYNCED_DISTANCE, 0);
        }
        return new TimeSample(local + sample.getOffset(), sample.getDistance(), effectiveMaxError(sample, local));
    }

    private synchronized SyncSample getBestSample() {
        return mBestSample;
    }

    private static boolean isBetter(SyncSample candidate, SyncSample current, long now) {
        long candidateError = effectiveMaxError(candidate, now);
        long currentError = effectiveMaxError(current, now);
        if (candidateError != currentError) {
            return candidateError < currentError;
        }
        return candidate.getDistance() <= current.getDistance();
    }

    private static long effectiveMaxError(SyncSample sample, long now) {
        long age = Math.max(0, now - sample.getLocalTime());
        return sample.getMaxError() + (long) Math.ceil(age * DRIFT_RATE);
    }
}
