/*
 * Implements the single-sample generate by filling a reused one-element buffer through the array
 * overload.
 */
package com.lorrirel.signal.generators;

public abstract class BaseSignalGenerator implements SignalGenerator {
    private float[] mSingleSampleBuffer = new float[1];

    @Override
    public float generate() {
        generate(mSingleSampleBuffer);
        return mSingleSampleBuffer[0];
    }

}
