/*
 * Produces a sine wave sample by sample. A running phase is kept across calls, so consecutive
 * buffers continue the same wave without a jump.
 */
package com.lorrirel.signal.generators;

public class SinSignalGenerator extends BaseSignalGenerator {

    private final float mFrequency;
    private final float mAmplitude;
    private final float mSamplesPerSecond;

    private final double mDeltaPhi;
    private double mPhase;

    public SinSignalGenerator(float frequency, float amplitude, float samplesPerSecond) {
        if (frequency <= 0) {
            throw new IllegalArgumentException("frequency has to be larger than 0");
        }
        mFrequency = frequency;
        mAmplitude = amplitude;
        mSamplesPerSecond = samplesPerSecond;
        // Phase step per sample in radians; for example, 1000 Hz at 48000 samples per second gives
        // about 0.1309.
        mDeltaPhi = 2 * Math.PI * frequency / samplesPerSecond;
        mPhase = 0;
    }

    public float getFrequency() {
        return mFrequency;
    }

    public float getSamplesPerSecond() {
        return mSamplesPerSecond;
    }

    @Override
    public void generate(float[] buffer) {
        for (int i = 0; i < buffer.length; i++) {
            // The phase advances before sampling, so the very first sample is taken at one step
            // rather than at zero.
            mPhase += mDeltaPhi;
            buffer[i] = mAmplitude * (float) Math.sin(mPhase);
        }
    }

}
