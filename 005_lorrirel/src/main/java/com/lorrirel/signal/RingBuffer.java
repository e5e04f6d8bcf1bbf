package com.lorrirel.signal;

import java.lang.reflect.Array;

/**
 * Generic ring with one spare slot. Unlike FloatRingBuffer, every read fills the whole dst array.
 */
public class RingBuffer<T> {

    private final static String TAG = "FloatRingBuffer";

    private final int mBufferSize;
    private final T[] mBuffer;

    private int mRead;
    private int mWrite;
    /**
     * Counts every value ever accepted; reads never lower it.
     */
    private int mCount;

    /**
     * Construct buffer with given size of values.
     * @param bufferSize value array size
     */
    public RingBuffer(int bufferSize, Class<T> clazz) {
        this.mRead = 0;
        this.mWrite = 0;
        this.mCount = 0;

        if (bufferSize < 1) {
            throw new IllegalArgumentException("bufferSize has to be at least 1");
        }

        // we need one spare
        this.mBufferSize = bufferSize + 1;

        // Created reflectively from the element class, because a generic array cannot be created
        // directly.
        mBuffer = (T[])Array.newInstance(clazz, bufferSize + 1);
    }

    /**
     * When the write position has wrapped behind the read position, the ring size is added. For
     * example, size 4, read 2 and write 0 give 2 unread.
     */
    public int available() {
        return (mWrite - mRead + mBufferSize) % mBufferSize;
    }

    public int getCount() {
        return mCount;
    }

    /**
     * Writes a single T.
     * @param v T to write
     * @return True, if buffer has enough space to write single T. False, otherwise.
     */
    public boolean write(T v) {
        int maxNumValues = mBufferSize - 1;
        // Single writes stop at bufferSize unread values, leaving the spare slot free.
        if (available() == maxNumValues) {
            return false;
        }

        // wrap or intersect?
        if (mWrite == mBufferSize) {
            // The write position may sit at mBufferSize after the previous write and is wrapped
            // here.
            mWrite = 0;
        }

        mBuffer[mWrite] = v;

        // increment write pointer (it might be invalid right after buffer end)
        mWrite++;

        mCount++;

        return true;
    }

    /**
     * Writes array of values at once. Array might wrap the ring and also intersect with
     * unread buffer section.
     * @param src array of T
     * @return True, if ring buffer has enough space to receive all values. False, otherwise.
     */
    public boolean write(T[] src) {
        // Rejects when unread plus new values would take the spare slot, the same limit as
        // write(T).
        if (available() + src.length >= mBufferSize) {
            return false;
        }

        int write = mWrite % mBufferSize;

        // Splits the copy at the ring end. For example, size 4, write 3 and 2 values put 1 at slot
        // 3 and 1 at slot 0.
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
     * Fills given buffer with values to peek and not alter read position.
     * @param dst array to read to
     * @return True, if number of remaining values is at least the dst array length. False, otherwise.
     */
    public boolean peek(T[] dst) {
        // A move of 0 keeps the read position, so the same values come back on the next peek.
        return read(dst, 0);
    }

    /**
     * Fills given buffer with values to window and move read position exactly one step increasing.
     * @param dst array to read to
     * @return True, if number of remaining values is at least the dst array length. False, otherwise.
     */
    public boolean window(T[] dst) {
        // Advances by one value, so consecutive windows overlap in all but one slot.
        return read(dst, 1);
    }

    /**
     * Read from buffer to given array and move read pointer accordingly.
     * @param dst array to read to
     * @return True, if number of remaining values is at least the dst array length. False, otherwise.
     */
    public boolean read(T[] dst) {
        return read(dst, dst.length);
    }

    private boolean read(final T[] dst, final int moveRead) {
        // Fails without copying or moving when fewer than dst.length values are unread.
        if (available() < dst.length) {
            return false;
        }

        final int read = mRead;

        final int read0 = Math.min(dst.length, mBufferSize - read);
        final int read1 = dst.length - read0;

        if (read0 > 0) {
            System.arraycopy(mBuffer, read, dst, 0, read0);
        }
        if (read1 > 0) {
            System.arraycopy(mBuffer, 0, dst, read0, read1);
        }

        // Read slots keep their references until they are overwritten.
        mRead = (read + moveRead) % mBufferSize;

        return true;
    }
}
