package com.lorrirel.signal;

/**
 * Magnitude spectrum with bins buckets. In the implementations shown, bucket i lies at i / bins of
 * the maximum frequency 0.5 / sampleLength; for example, sampleLength 0.01 s and 50 bins put
 * bucket 10 at 10 Hz. getSpectrum returns false and leaves buckets untouched until a first
 * transform exists, and it throws when bins values do not fit after the offset.
 */
public interface SignalSpectrum {

    /**
     * Returns true, if spectrum data is available.
     * @return True, if spectrum data is available.
     */
    boolean isAvailable();

    /**
     * Returns the number of amplitude buckets of the spectrum.
     * @return The number of amplitude buckets of the spectrum.
     */
    int getBins();

    /**
     * Returns time signal sampling length in [s] used to compute FFT.
     * @return time signal sampling length in [s] used to compute FFT.
     */
    float getSampleLength();

    /**
     * Returns the maximum computed frequency in [Hz].
     * @return Returns the maximum computed frequency in [Hz].
     */
    float getMaxFrequency();

    /**
     * Gets the frequency for a center of an amplitude bucket given a bucket index in [Hz].
     * @param index amplitude bucket index
     * @return frequency for a center of an amplitude bucket given a bucket index in [Hz]
     */
    float getFrequency(int index);

    /**
     * Get magnitude for given bin.
     * @param index bin index
     * @return magnitude of this bin index
     */
    float getMagnitude(int index);

    /**
     * Copies a new spectrum array buffer to a given float array buffer, if needed.
     * @param buckets float array buffer to write spectrum value to
     * @return True, if a spectrum update was made available in float array, False otherwise.
     */
    boolean getSpectrum(float[] buckets);

    /**
     * Copies a new spectrum array buffer to a given float array buffer, if needed. This
     * method, allows to use larger buckets arrays, where spectrum might be only filled with
     * values at some offset position.
     *
     * @param buckets float array buffer to write spectrum value to
     * @param offset bucket array offset to start filling with spectrum magnitudes
     * @return True, if a spectrum update was made available in float array, False otherwise.
     */
    boolean getSpectrum(float[] buckets, int offset);
}
