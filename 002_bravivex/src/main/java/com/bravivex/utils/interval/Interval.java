package com.bravivex.utils.interval;

/**
 * <p>
 * Represent a time interval.
 * </p>
 */
public interface Interval<I extends Interval> extends Comparable<I> {

    /**
     * @return The starting moment of this {@code Interval}.
     */
    long getStart();

    /**
     * @return The ending moment of this {@code Interval}.
     */
    long getEnd();

    /**
     * @return The length of this {@code Interval}, which it's calculated by the difference between
     * {@link #getEnd()} and {@link #getStart()}.
     */
    long getLength();

    /**
     * @return A new {@code Interval} trimmed to a new range represented by the specified
     * {@code newStart} and {@code newEnd}.
     */
    Interval trim(long newStart, long newEnd);

    /**
     * @return A new {@code Interval} with the same type of {@code this}, which it's the result of
     * the overlap between {@code this} and {@code other} restricted to the period specified by
     * {@code overlapStart} and {@code overlapEnd}.
     * <p>
     * {@code this.blend(other, overlapStart, overlapEnd) == other.blend(this, overlapStart,
     * overlapEnd)} must always be true.
     */
    Interval blend(I other, long overlapStart, long overlapEnd);

}
