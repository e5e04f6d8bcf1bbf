package com.lorrirel.signal;

import org.jtransforms.fft.FloatFFT_1D;

/**
 * Magnitude spectrum of a sample stream, recomputed from the latest window of 2 * bins + 1
 * passed-through samples.
 */
public class MutableSignalSpectrum extends BaseSignalSpectrum {

    private final int mBins;
    private final float mSampleLength;
    private final TimeSignalResampler mResampler;
    private final FloatFFT_1D mFFT;
    private final int mFFTSize;
    private final int mUpdateSkip;
    private int mUpdateSkipCounter;
    private float[] mBackBuffer;
    private float[] mFrontBuffer;
    private boolean mAvailable = false;

    public MutableSignalSpectrum(int bins, float sampleLength) {
        // The default skip is truncated to an int, so sample lengths above 0.1 s give 0 and every
        // full window is transformed.
        this(bins, sampleLength, (int)(1 / (10f * sampleLength)));
    }

    public MutableSignalSpectrum(int bins, float sampleLength, int updateSkip) {
        this.mBins = bins;
        this.mSampleLength = sampleLength;
        this.mUpdateSkip = updateSkip;
        this.mUpdateSkipCounter = 0;
        // An odd size, e.g. bins 64 gives 129 points, so index 2 * bins stays inside the buffer.
        this.mFFTSize = 2 * mBins + 1;
        // The resampler holds exactly one FFT window.
        this.mResampler = new TimeSignalResampler(sampleLength, this.mFFTSize);
        this.mBackBuffer = new float[mFFTSize];
        this.mFrontBuffer = new float[mFFTSize];

        this.mFFT = new FloatFFT_1D(this.mFFTSize);
    }

    /**
     * Add timestamped sample.
     * @param timestamp sample timestamp
     * @param value sample value
     * @return True, if new FFT was computed. False, otherwise.
     */
    public boolean addSample(long timestamp, float value) {
        if (!mResampler.addSample(timestamp, value)) {
            // no value was added to the output
            return false;
        }

        // transform only if a full window is available and the update is not skipped
        boolean transformed = false;
        // Each successful window moves the read position one sample, so skipped windows are
        // consumed as well.
        if (mResampler.window(mBackBuffer)) {
            if (mUpdateSkipCounter < mUpdateSkip) {
                mUpdateSkipCounter++;
                return false;
            }
            // The counter resets only when a transform runs; with mUpdateSkip 0, every window is
            // transformed.
            mUpdateSkipCounter = 0;

            // in place forward transformation of real numbers
            mFFT.realForward(mBackBuffer);

            // switch back/front buffer
            float[] tmp = mBackBuffer;
            // The front buffer then holds the finished transform that getMagnitude reads. The old
            // front buffer becomes scratch space for the next window.
            mBackBuffer = mFrontBuffer;
            mFrontBuffer = tmp;

            // we now have an updated magnitude spectrum
            mAvailable = true;
            transformed = true;
        }

        return transformed;
    }

    @Override
    public boolean isAvailable() {
        return mAvailable;
    }

    @Override
    public int getBins() {
        return mBins;
    }

    @Override
    public float getSampleLength() {
        return mSampleLength;
    }

    @Override
    public float getMagnitude(int index) {
        // Accepts indices 0 through bins inclusive, one more than getSpectrum copies.
        if (index < 0 || index > mBins) {
            throw new IndexOutOfBoundsException("Invalid bin index given.");
        }

        // Before the first transform, every bin reads as 0.
        if (!mAvailable) {
            return 0;
        } else {
            // Divides by 2 * bins; for example, bins 64 scales by 1/128.
            final float scale = 1f / (mFFTSize - 1);
            if (index == 0) {
                // Slot 0 holds the real-only DC term.
                final float re = mFrontBuffer[0];
                return scale * Math.abs(re);
            }
            else if (index == mBins) {
                // last term of the odd sized FFT: its imaginary part is stored at index 1
                final float re = mFrontBuffer[2 * index];
                final float im = mFrontBuffer[1];
                return scale * (float) Math.sqrt(re * re + im * im);
            }
            else {
                // all other complex terms
                final float re = mFrontBuffer[2*index];
                final float im = mFrontBuffer[2*index + 1];
                return scale * (float) Math.sqrt(re * re + im * im);
            }
        }
    }

    @Override
    public boolean getSpectrum(float[] buckets) {
        return getSpectrum(buckets, 0);
    }

    @Override
    public boolean getSpectrum(float[] buckets, int offset) {
        if (!mAvailable) {
            return false;
        }

        // The offset must leave room for bins values, or this throws.
        if (buckets.length - offset < mBins) {
            throw new IllegalArgumentException("Given buffer not large enough to copy spectrum amplitudes.");
        }

        // Copies indices 0..bins-1 only; index bins is reachable only through getMagnitude.
        for(int i = 0; i < mBins; i++) {
            buckets[i + offset] = this.getMagnitude(i);
        }

        return true;
    }
}
