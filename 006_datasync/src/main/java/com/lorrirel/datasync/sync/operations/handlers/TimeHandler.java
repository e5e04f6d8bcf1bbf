package com.lorrirel.datasync.sync.operations.handlers;

import com.lorrirel.datasync.clock.Clock;
import com.lorrirel.datasync.sync.operations.messages.TimeRequest;
import com.lorrirel.datasync.sync.operations.messages.TimeResponse;

/**
 * Server side of a clock sync: answers with the clock's current time sample.
 */
public class TimeHandler {

    private final Clock mClock;

    public TimeHandler(Clock clock) {
        mClock = clock;
    }

    public TimeResponse handle(TimeRequest req) {
        return TimeResponse.builder()
                .setTimeSample(mClock.getTimeSample())
                .build();
    }
}
