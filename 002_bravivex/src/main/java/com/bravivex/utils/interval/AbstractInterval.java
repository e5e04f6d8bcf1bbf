package com.bravivex.utils.interval;

/**
 * <p>
 * Base implementation of {@link Interval} holding the starting and ending moments.
 * Intervals are ordered by starting time, then by ending time.
 * </p>
 */
public abstract class AbstractInterval<I extends Interval<I>> implements Interval<I> {

    private final long mStart;
    private final long mEnd;

    protected AbstractInterval(long start, long end) {
        mStart = start;
        mEnd = end;
    }

    @Override
    public long getStart() {
        return mStart;
    }

    @Override
    public long getEnd() {
        return mEnd;
    }

    @Override
    public long getLength() {
        return mEnd - mStart;
    }

    @Override
    public int compareTo(I other) {
        int res = Long.compare(mStart, other.getStart());
        return res != 0 ? res : Long.compare(mEnd, other.getEnd());
    }

    @Override
    public String toString() {
        return mStart + ".." + mEnd;
    }

}
