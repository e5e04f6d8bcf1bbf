package com.bravivex.utils.interval;

/**
 * <p>
 * The simplest implementation of {@link Interval}.
 * It allows to get direct access to the starting and ending
 * moments of the interval.
 * </p>
 */
public final class SimpleInterval extends AbstractInterval<SimpleInterval> {

    private SimpleInterval(long start, long end) {
        super(start, end);
    }

    public static SimpleInterval with(long start, long end) {
        return new SimpleInterval(start, end);
    }

    @Override
    public SimpleInterval trim(long newStart, long newEnd) {
        // Returns this instance when the bounds are unchanged, so with(0, 10).trim(0, 10) is the
        // same object.
        return getStart() == newStart && getEnd() == newEnd ? this : new SimpleInterval(newStart, newEnd);
    }

    @Override
    public SimpleInterval blend(SimpleInterval other, long overlapStart, long overlapEnd) {
        // other is never read and the bounds come only from the overlap range, so swapping this
        // and other gives equal bounds.
        return getStart() == overlapStart && getEnd() == overlapEnd ? this : new SimpleInterval(overlapStart, overlapEnd);
    }

    @Override
    public String toString() {
        return getStart() + ".." + getEnd();
    }

}
