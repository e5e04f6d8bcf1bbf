package com.bravivex.utils.interval;

/**
 * <p>
 * Allows to override the behavior of the {@link Interval#trim(long, long)} and
 * {@link Interval#blend(Interval, long, long)} methods.
 * </p>
 */
public interface IntervalBlender<I extends Interval> {

    /**
     * @see Interval#trim(long, long)
     */
    I trim(I interval, long newStart, long newEnd);

    /**
     * @see Interval#blend(Interval, long, long)
     */
    I blend(I interval1, I interval2, long overlapStart, long overlapEnd);

}
