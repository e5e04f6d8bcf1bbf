/*
 * Immutable answer to a TimeRequest, carrying one sample that TimeHandler takes from its clock.
 */
package com.lorrirel.datasync.sync.operations.messages;

import com.lorrirel.datasync.clock.TimeSample;

/**
 * The answering peer's time sample, taken while it handled the request.
 */
public final class TimeResponse implements Response {
    private final TimeSample mTimeSample;

    /**
     * Unlike the pull and push responses, a missing value is not defaulted here. Building without
     * setTimeSample throws IllegalArgumentException.
     */
    private TimeResponse(TimeSample timeSample) {
        if (timeSample == null) {
            throw new IllegalArgumentException("time response must carry a time sample");
        }
        mTimeSample = timeSample;
    }

    public static Builder builder() {
        return new Builder();
    }

    public TimeSample getTimeSample() {
        return mTimeSample;
    }

    public static class Builder {
        private TimeSample mTimeSample;

        public TimeResponse build() {
            return new TimeResponse(mTimeSample);
        }

        public Builder setTimeSample(TimeSample timeSample) {
            mTimeSample = timeSample;
            return this;
        }
    }
}
