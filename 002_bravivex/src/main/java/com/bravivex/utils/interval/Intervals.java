package com.bravivex.utils.interval;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * <p>
 * Basic implementation of {@link Interval} collector that represent a collection of unconnected
 * {@link Interval}s sorted by starting time.
 * </p>
 */
class Intervals<I extends Interval<I>> implements IntervalCollection<I> {

    /**
     * The list is held by reference: fromSorted keeps the caller's list and getAll returns it
     * directly. Unlike Segments, these intervals may overlap.
     */
    private final List<I> mSortedIntervals;

    private Intervals(List<I> sortedIntervals) {
        mSortedIntervals = sortedIntervals;
    }

    /**
     * @return A new empty instance of the collection.
     */
    public static <I extends Interval<I>> Intervals<I> empty() {
        // This list is immutable, so mutating getAll() of an empty instance throws
        // UnsupportedOperationException.
        List<I> list = Collections.emptyList();
        return new Intervals<>(list);
    }

    /**
     * Creates a new instance with a pre-sorted list of {@link Interval}s by starting time. The
     * list's order won't be checked, so if it doesn't match the required order, there might be
     * unexpected results when trying to query it by time.
     */
    static <I extends Interval<I>> Intervals<I> fromSorted(List<I> sortedIntervals) {
        return new Intervals<>(sortedIntervals);
    }

    /**
     * Creates a new instance with a list of {@link Interval}s by starting time. The
     * list will be sorted by this method.
     */
    public static <I extends Interval<I>> Intervals<I> from(Collection<I> intervals) {
        List<I> sortedCopy = new ArrayList<>(intervals);
        IntervalUtils.sort(sortedCopy);
        return new Intervals<>(sortedCopy);
    }

    /**
     * @return A new instance, which results from mixing {@code this} with a sorted list of
     * {@link Interval}s by starting time that's merged with the {@code sortedIntervals}. The
     * {@code sortedIntervals}'s order won't be checked, so if it doesn't match the required order,
     * there might be unexpected results when trying to query it by time.
     */
    public Intervals<I> addAllFromSorted(List<I> sortedIntervals) {
        // Returns a new instance and leaves this one unchanged. Every add re-sorts the whole
        // combined list.
        List<I> newSortedIntervals = IntervalUtils.mixSortedIntervals(
            mSortedIntervals,
            sortedIntervals
        );
        return Intervals.fromSorted(newSortedIntervals);
    }

    /**
     * @return A new instance, which results from mixing {@code this} with the list of
     * {@link Interval}s that is merged with {@code intervals}. The {@code intervals} will be
     * sorted by starting time by this method.
     */
    public Intervals<I> addAll(Collection<I> intervals) {
        List<I> sortedCopy = new ArrayList<>(intervals);
        IntervalUtils.sort(sortedCopy);
        return addAllFromSorted(sortedCopy);
    }

    /**
     * @see #addAll(Collection)
     */
    public Intervals<I> addAll(IntervalCollection<I> intervals) {
        return addAllFromSorted(intervals.getAllSorted());
    }

    /**
     * @see #addAll(Collection)
     */
    public Intervals<I> add(I interval) {
        return addAllFromSorted(Collections.singletonList(interval));
    }

    @Override
    public int count() {
        return mSortedIntervals.size();
    }

    @Override
    public Collection<I> getAll() {
        return mSortedIntervals;
    }

    @Override
    public List<I> getAllSorted() {
        return mSortedIntervals;
    }

    public I get(int index) {
        return mSortedIntervals.get(index);
    }

    /**
     * @return A new instance with only the {@link Interval}s that are active at the moment defined
     * by {@code at}.
     */
    public Intervals<I> findAt(long at) {
        return findAt(at, false);
    }

    /**
     * @return A new instance with only the {@link Interval}s that are active at the moment defined
     * by {@code at}. If {@code endIsInclusive} is true, then an Interval which has just ended
     * will be returned if {@code at} is equal to the Interval end time.
     */
    public Intervals<I> findAt(long at, boolean endIsInclusive) {
        List<I> sortedIntervals = new ArrayList<>();
        for (I interval: mSortedIntervals) {
            // This is a linear scan, since overlapping intervals can be active at once and start
            // order alone doesn't bound them. Filtering keeps the order, so the result is still
            // sorted.
            if(IntervalUtils.contains(interval, at, endIsInclusive)) sortedIntervals.add(interval);
        }
        return Intervals.fromSorted(sortedIntervals);
    }

    /**
     * @see #toSegments(IntervalBlender)
     */
    public Segments<I> toSegments() {
        return toSegments(null);
    }

    /**
     * @return A new instance of {@link Segments} built out of the {@link Interval}s represented by
     * this collector. Also {@code blender} is attached to the new {@link Segments}.
     */
    public Segments<I> toSegments(IntervalBlender<I> blender) {
        // Overlapping intervals are cut only in the returned Segments; this collection is
        // unchanged.
        return Segments.fromSortedIntervals(mSortedIntervals, blender);
    }

}
