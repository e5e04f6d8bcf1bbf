package com.lorrirel.datasync.clock;

import org.junit.Test;

import static org.junit.Assert.*;

public class ClockTest {

    /** A clock whose local time the test sets. */
    private static final class FixedClock extends Clock {
        long now;

        @Override
        public long localTime() {
            return now;
        }
    }

    @Test
    public void syncSampleMath() {
        // Round trip 10 ms: the remote time belongs to local 1005.
        SyncSample even = new SyncSample(1000, 1010, new TimeSample(5000, 0, 2));
        assertEquals(3995, even.getOffset());
        assertEquals(5 + 2, even.getMaxError());
        assertEquals(1, even.getDistance());

        // Odd round trip: half of it is rounded up for the error bound.
        SyncSample odd = new SyncSample(1000, 1011, new TimeSample(5000, 3, 0));
        assertEquals(5000 - 1005, odd.getOffset());
        assertEquals(6, odd.getMaxError());
        assertEquals(4, odd.getDistance());

        assertEquals(TimeSample.UNSYNCED_DISTANCE,
                new SyncSample(0, 0, new TimeSample(0, TimeSample.UNSYNCED_DISTANCE, 0)).getDistance());
    }

    @Test
    public void clockKeepsTheMostPreciseSampleFromSyncedClocks() {
        FixedClock clock = new FixedClock();
        clock.now = 1000;
        assertEquals(1000, clock.syncedTime());
        assertFalse(clock.getTimeSample().isSynced());

        // Samples of an unsynced clock are not adopted.
        clock.addSyncSample(new SyncSample(990, 1000, new TimeSample(99999, TimeSample.UNSYNCED_DISTANCE, 0)));
        assertEquals(1000, clock.syncedTime());

        clock.addSyncSample(new SyncSample(980, 1000, new TimeSample(2000, 0, 0)));   // offset 1010, error 10
        assertEquals(2010, clock.syncedTime());
        assertEquals(new TimeSample(2010, 1, 10), clock.getTimeSample());

        clock.addSyncSample(new SyncSample(996, 1000, new TimeSample(1500, 1, 1)));   // offset 502, error 3
        assertEquals(1502, clock.syncedTime());

        clock.addSyncSample(new SyncSample(900, 1000, new TimeSample(9999, 0, 0)));   // error 50: worse
        assertEquals(1502, clock.syncedTime());

        // The kept sample ages: after 100 s it has 10 ms more error and a fresh 5 ms one wins.
        clock.now = 101000;
        assertEquals(13, clock.getTimeSample().getMaxError());
        clock.addSyncSample(new SyncSample(100990, 101000, new TimeSample(101000, 0, 0)));
        assertEquals(101005, clock.syncedTime());

        MasterClock master = new MasterClock();
        master.addSyncSample(new SyncSample(0, 10, new TimeSample(1000000, 0, 0)));
        TimeSample sample = master.getTimeSample();
        assertEquals(0, sample.getDistance());
        assertEquals(0, sample.getMaxError());
        assertTrue(Math.abs(master.syncedTime() - master.localTime()) <= 1);
    }
}
