/*
 * Sums several sine generators into each output buffer, one generator per frequency and amplitude
 * pair, all at the same sample rate. Each component fills a private scratch buffer, which is then
 * added sample by sample onto the zeroed output.
 */
package com.lorrirel.signal.generators;

public class MultiSinSignalGenerator extends BaseSignalGenerator {

    private final SinSignalGenerator[] mSinGenerators;

    private float[] mSinBuffer;

    public MultiSinSignalGenerator(float[] frequencies, float[] amplitudes, float samplesPerSecond) {
        if (frequencies.length != amplitudes.length) {
            throw new IllegalArgumentException("number with frequencies and amplitudes has to match");
        }
        mSinGenerators = new SinSignalGenerator[frequencies.length];
        for (int i = 0; i < frequencies.length; i++) {
            mSinGenerators[i] = new SinSignalGenerator(frequencies[i], amplitudes[i], samplesPerSecond);
        }
    }

    public float getSamplesPerSecond() {
        return mSinGenerators[0].getSamplesPerSecond();
    }

    private void prepareBuffer(int length) {
        // Reallocates the scratch buffer only when the requested length changes, so repeated calls
        // with the same size reuse it.
        if (mSinBuffer == null || mSinBuffer.length != length) {
            mSinBuffer = new float[length];
        }
    }

    @Override
    public void generate(float[] buffer) {
        prepareBuffer(buffer.length);

        // The output is cleared first because the loop below only ever adds into it.
        for (int i=0; i<buffer.length; i++) {
            buffer[i] = 0;
        }
        for (SinSignalGenerator sinGenerator: mSinGenerators) {
            sinGenerator.generate(mSinBuffer);
            for (int i=0; i<buffer.length; i++) {
                buffer[i] += mSinBuffer[i];
            }
        }
    }
}
