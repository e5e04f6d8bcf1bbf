package com.lorrirel.signal;

/**
 * Fixed-capacity ring of floats with one spare slot, so equal read and write positions always mean
 * "nothing unread".
 */
public class FloatRingBuffer {

    private final static String TAG = "FloatRingBuffer";

    private final int mBufferSize;
    private final float[] mBuffer;

    /**
     * Advanced by peek, window and read according to their move distance.
     */
    private int mRead;
    /**
     * May equal mBufferSize right after writing the last slot; the next write wraps it to 0.
     */
    private int mWrite;
    /**
     * Counts every float ever accepted; reads never lower it.
     */
    private int mCount;

    /**
     * Construct buffer with given size of float values.
     * @param bufferSize float array size
     */
    public FloatRingBuffer(int bufferSize) {
        this.mRead = 0;
        this.mWrite = 0;
        this.mCount = 0;

        if (bufferSize < 1) {
            throw new IllegalArgumentException("bufferSize has to be at least 1");
        }

        // we need one spare
        this.mBufferSize = bufferSize + 1;

        mBuffer = new float[bufferSize + 1];
    }

    /**
     * When the write position has wrapped behind the read position, the ring size is added. For
     * example, size 5, read 3 and write 1 give 3 unread.
     */
    public int available() {
        return (mWrite - mRead + mBufferSize) % mBufferSize;
    }

    public int getCount() {
        return mCount;
    }

    /**
     * Writes a single float.
     * @param v float to write
     * @return True, if buffer has enough space to write single float. False, otherwise.
     */
    public boolean write(float v) {
        int maxNumFloats = mBufferSize - 1;
        // Single writes stop at bufferSize unread floats, leaving the spare slot free.
        if (available() == maxNumFloats) {
            return false;
        }

        // wrap or intersect?
        if (mWrite == mBufferSize) {
            mWrite = 0;
        }

        mBuffer[mWrite] = v;

        // increment write pointer (it might be invalid right after buffer end)
        mWrite++;

        mCount++;

        return true;
    }

    /**
     * Writes array of floats at once. Array might wrap the ring and also intersect with
     * unread buffer section.
     * @param src array of floats
     * @return True, if ring buffer has enough space to receive all floats. False, otherwise.
     */
    public boolean write(float[] src) {
        // Rejects when unread plus new floats would take the spare slot, the same limit as
        // write(float).
        if (available() + src.length >= mBufferSize) {
            return false;
        }

        // Turns a write position left at mBufferSize back into 0 before copying.
        int write = mWrite % mBufferSize;

        // The first chunk runs to the ring end and the rest wraps to the start. For example, size
        // 5, write 3 and 4 floats put 2 at slots 3..4 and 2 at slots 0..1.
        final int written = Math.min(src.length, mBufferSize - write);
        final int remaining = src.length - written;

        if (written > 0) {
            System.arraycopy(src, 0, mBuffer, write, written);
        }
        if (remaining > 0) {
            System.arraycopy(src, written, mBuffer, 0, remaining);
        }

        mWrite = (write + src.length) % mBufferSize;

        mCount += src.length;

        return true;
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
        // A move of 0 keeps the read position, so repeated peeks return the same floats.
        return read(dst, len, 0);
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
     * @return True, if number of remaining floats is at least len. False, otherwise.
     */
    public boolean window(float[] dst, int len) {
        // Advances by one float, giving overlapping windows. For example, len 4 returns samples
        // 0..3, then 1..4.
        return read(dst, len, 1);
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
        return read(dst, len, len);
    }

    /**
     * moveRead is how far the read position advances after copying: 0 to peek, 1 to slide a
     * window, len to consume.
     */
    private boolean read(final float[] dst, final int len, final int moveRead) {
        // Fails without copying or moving when fewer than len floats are unread, leaving dst
        // untouched.
        if (available() < len) {
            return false;
        }

        final int read = mRead;

        // Splits the copy at the ring end, the same way write(float[]) does.
        final int read0 = Math.min(len, mBufferSize - read);
        final int read1 = len - read0;

        if (read0 > 0) {
            System.arraycopy(mBuffer, read, dst, 0, read0);
        }
        if (read1 > 0) {
            System.arraycopy(mBuffer, 0, dst, read0, read1);
        }

        mRead = (read + moveRead) % mBufferSize;

        return true;
    }
}
