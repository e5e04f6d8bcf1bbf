package com.lorrirel.signal;

import java.util.LinkedList;

/**
 * Turns timestamped samples into a float stream that spectra read windows from. Each accepted
 * sample passes through unchanged with its timestamp dropped, one output per input.
 */
public class TimeSignalResampler {

    private static class MeasuredValue {
        final float value;
        final long timestamp;

        MeasuredValue(float value, long timestamp) {
            this.value = value;
            this.timestamp = timestamp;
        }
    }

    private float mSampleLength;
    /**
     * Capacity is bufferSize floats; window and read make room as they advance.
     */
    private final FloatRingBuffer mOutput;
    /**
     * Drained one entry per accepted sample, so it holds at most one entry between calls.
     */
    private final LinkedList<MeasuredValue> mInput;

    private boolean mIsFirstInputSample;
    private boolean mIsFirstOutputSample;

    private long mLastInputTimestamp;
    private float mLastInputValue;

    private long mNextOutputTimestamp;

    public TimeSignalResampler(float sampleLength, int bufferSize) {
        this.mInput = new LinkedList<MeasuredValue>();
        this.mOutput = new FloatRingBuffer(bufferSize);
        this.mIsFirstInputSample = true;
        this.mIsFirstOutputSample = true;
        this.mSampleLength = sampleLength;
    }

    /**
     * Add a new timestamped measurement.
     * @param timestamp timestamp
     * @param value amplitude value
     */
    public boolean addSample(long timestamp, float value) {
        // The first sample is always accepted, whatever its timestamp or value.
        if (mIsFirstInputSample) {
            mIsFirstInputSample = false;
            mNextOutputTimestamp = timestamp;
        } else if (timestamp == mLastInputTimestamp && Math.abs(mLastInputValue - value) < 0.000001f) {
            // duplicated timestamp and value: ignore
            return false;
        } else if (timestamp <= mLastInputTimestamp) {
            // Timestamps must strictly increase. A repeated timestamp is tolerated only with a
            // value within 0.000001 of the last one, and that sample is dropped; for example,
            // timestamp 100 followed by 100 with a different value throws.
            throw new IllegalArgumentException("Provided timestamp has to increase for each different value.");
        }

        // Updated only for accepted samples, so duplicates are compared against the last accepted
        // sample.
        mLastInputTimestamp = timestamp;
        mLastInputValue = value;
        mInput.add(new MeasuredValue(value, timestamp));
        // Reports whether a sample was taken from the input queue.
        return this.maybeGenerateOutput();
    }

    /**
     * Fills given buffer with floats to peek and not alter read position.
     * @param dst float array to read to
     * @return True, if number of remaining floats is at least the dst array length. False, otherwise.
     */
    public boolean peek(float[] dst) {
        return peek(dst, dst.length);
    }

    /**
     * Fills given buffer with floats to peek and not alter read position.
     * @param dst float array to read to
     * @param len length to read to dst, might be smaller than dst length
     * @return True, if number of remaining floats is at least len. False, otherwise.
     */
    public boolean peek(float[] dst, int len) {
        return mOutput.peek(dst, len);
    }

    /**
     * Fills given buffer with floats to window and move read position exactly one step increasing.
     * @param dst float array to read to
     * @return True, if number of remaining floats is at least the dst array length. False, otherwise.
     */
    public boolean window(float[] dst) {
        return window(dst, dst.length);
    }

    /**
     * Fills given buffer with floats to window and move read position exactly one step increasing.
     * @param dst float array to read to
     * @param len length to read to dst, might be smaller than dst length
     * @return True, if number of remaining floats is at least len. False, otherwise.
     */
    public boolean window(float[] dst, int len) {
        // Advances one float, so consecutive calls yield overlapping windows.
        return mOutput.window(dst, len);
    }

    /**
     * Read from buffer to given float array and move read pointer accordingly.
     * @param dst float array to read to
     * @return True, if number of remaining floats is at least the dst array length. False, otherwise.
     */
    public boolean read(float[] dst) {
        return read(dst, dst.length);
    }

    /**
     * Read values from buffer and move read pointer accordingly.
     * @param dst float array to read to
     * @param len length to read to dst, might be smaller than dst length
     * @return True, if number of remaining floats is at least len. False, otherwise.
     */
    public boolean read(float[] dst, int len) {
        return mOutput.read(dst, len);
    }

    /**
     * Moves the oldest input sample unchanged to the output buffer.
     * @return True, if an input sample was moved. False, otherwise.
     */
    private boolean maybeGenerateOutput() {
        // The queue is empty only when this is called without a preceding add.
        if (mInput.isEmpty()) {
            return false;
        }

        MeasuredValue v = mInput.removeFirst();
        mOutput.write(v.value);
        return true;
    }
}
