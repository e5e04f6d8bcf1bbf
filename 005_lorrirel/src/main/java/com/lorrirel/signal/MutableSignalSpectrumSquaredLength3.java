/*
 * Builds a combined spectrum of three-axis samples. Each axis goes into its own single-axis
 * spectrum with the same bins and sample length, and each bin reports the sum of the squared axis
 * magnitudes. Availability, bin count, sample length and the addSample result all come from the X
 * spectrum alone, so a new X transform is the signal that a new combined spectrum can be read.
 */
package com.lorrirel.signal;

public class MutableSignalSpectrumSquaredLength3 extends BaseSignalSpectrum {

    private final MutableSignalSpectrum mSpectrumX;
    private final MutableSignalSpectrum mSpectrumY;
    private final MutableSignalSpectrum mSpectrumZ;

    public MutableSignalSpectrumSquaredLength3(int bins, float sampleLength) {
        mSpectrumX = new MutableSignalSpectrum(bins, sampleLength);
        mSpectrumY = new MutableSignalSpectrum(bins, sampleLength);
        mSpectrumZ = new MutableSignalSpectrum(bins, sampleLength);
    }

    public boolean addSample(long timestamp, float x, float y, float z) {
        boolean changedX = mSpectrumX.addSample(timestamp, x);
        // Y and Z get the same timestamp, but whether they transformed is not reported.
        mSpectrumY.addSample(timestamp, y);
        mSpectrumZ.addSample(timestamp, z);
        return changedX;
    }

    @Override
    public boolean isAvailable() {
        return mSpectrumX.isAvailable();
    }

    @Override
    public int getBins() {
        return mSpectrumX.getBins();
    }

    @Override
    public float getSampleLength() {
        return mSpectrumX.getSampleLength();
    }

    @Override
    public float getMagnitude(int index) {
        final float ax = mSpectrumX.getMagnitude(index);
        final float ay = mSpectrumY.getMagnitude(index);
        final float az = mSpectrumZ.getMagnitude(index);
        // Magnitudes 1, 2 and 2 give 9, the squared length of the per-axis magnitude vector.
        return ax * ax + ay * ay + az * az;
    }

    @Override
    public boolean getSpectrum(float[] buckets) {
        return getSpectrum(buckets, 0);
    }

    @Override
    public boolean getSpectrum(float[] buckets, int offset) {
        final int numBuckets = this.getBins();
        // Before X's first transform, buckets are left untouched.
        if (!this.isAvailable()) {
            return false;
        }

        if (buckets.length - offset < numBuckets) {
            throw new IllegalArgumentException("Given buffer not large enough to copy spectrum amplitudes.");
        }

        for(int i = 0; i < numBuckets; i++) {
            buckets[i + offset] = getMagnitude(i);
        }

        return true;
    }
}
