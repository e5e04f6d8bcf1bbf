package com.lorrirel.datasync.clock;

import java.util.logging.Logger;

/**
 * The time root that other clocks sync with: its synced time is its local time, with distance 0
 * and no error. It never adjusts itself, so sync samples are ignored.
 */
public class MasterClock extends Clock {

    private static final Logger logger = Logger.getLogger(MasterClock.class.getName());

    public MasterClock() {
    }

    @Override
    public long syncedTime() {
        return localTime();
    }

    @Override
    public void addSyncSample(SyncSample sample) {
        // A master never adjusts to other clocks.
        logger.fine("Master clock ignores sync sample: " + sample);
    }

    @Override
    public TimeSample getTimeSample() {
        return new TimeSample(localTime(), 0, 0);
    }
}
