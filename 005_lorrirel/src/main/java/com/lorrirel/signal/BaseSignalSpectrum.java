/*
 * Derives the maximum frequency as half of 1 / getSampleLength(), with bin frequencies spaced
 * linearly up to it.
 */
package com.lorrirel.signal;

public abstract class BaseSignalSpectrum implements SignalSpectrum {

    @Override
    public float getMaxFrequency() {
        return 0.5f / getSampleLength();
    }

    @Override
    public float getFrequency(int index) {
        return getMaxFrequency() * index / getBins();
    }
}
