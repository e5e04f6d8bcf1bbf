package com.bravivex.utils.interval;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * <p>
 * {@link IntervalCollection} implementation with a pre-calculated concatenation of {@link Interval}s
 * by starting time so no interval has a starting or an ending time overlapping with that of another
 * {@code Interval}.
 * </p>
 * <p>
 * In fact, every time an {@link Interval} is added, the list is updated by cutting the new
 * {@link Interval} into parts.
 * </p>
 * <p>
 * Every new generated {@link Interval} is constructed only out of portions of the new
 * {@link Interval} that are not overlapping with any of those already present in the segments
 * list.
 * </p>
 * <p>
 * If an {@link Interval} is partially overlapping with another one previously inserted, this
 * previous {@link Interval} is also cut into parts. This is the only case in which an
 * {@link Interval} can be modified by this collection -- the content of a inserted {@link Interval}
 * instance is never changed.
 * </p>
 */
public class Segments<I extends Interval<I>> implements IntervalCollection<I> {

    /**
     * Segments are disjoint and ordered by start; findIndex and buildClusters depend on that. The
     * list is never modified; every add returns a new instance.
     */
    private final List<I> mSegments;

    private final IntervalBlender<I> mBlender;

    private Segments(List<I> segments, IntervalBlender<I> blender) {
        mSegments = segments;
        mBlender = blender;
    }

    /**
     * Build an empty collection with no blending logic.
     */
    public static <I extends Interval<I>> Segments<I> empty() {
        return empty(null);
    }

    /**
     * Build an empty collection with a specific blending logic.
     * See {@link IntervalBlender}.
     */
    public static <I extends Interval<I>> Segments<I> empty(IntervalBlender<I> blender) {
        List<I> segments = Collections.emptyList();
        return new Segments<>(segments, blender);
    }

    /**
     * Build a collection from an unsorted list of intervals without a specific
     * blending logic. See {@link IntervalBlender}.
     */
    public static <I extends Interval<I>> Segments<I> fromIntervals(List<I> intervals) {
        return fromIntervals(intervals, null);
    }

    /**
     * Build a collection from an unsorted list of intervals with a specific
     * blending logic. See {@link IntervalBlender}.
     */
    public static <I extends Interval<I>> Segments<I> fromIntervals(List<I> intervals, IntervalBlender<I> blender) {
        List<I> sortedCopy = new ArrayList<>(intervals);
        IntervalUtils.sort(sortedCopy);
        return fromSortedIntervals(sortedCopy, blender);
    }

    /**
     * Build a collection from a sorted by starting time list of intervals without any blending logic.
     */
    public static <I extends Interval<I>> Segments<I> fromSortedIntervals(List<I> sortedIntervals) {
        return fromSortedIntervals(sortedIntervals, null);
    }

    /**
     * Build a collection from a sorted by starting time list of intervals with a specific
     * blending logic. See {@link IntervalBlender}.
     */
    public static <I extends Interval<I>> Segments<I> fromSortedIntervals(List<I> sortedIntervals, IntervalBlender<I> blender) {
        List<I> initialSegments = Collections.emptyList();
        List<I> newSegments = IntervalUtils.updateSegments(initialSegments, sortedIntervals, blender);
        return new Segments<>(newSegments, blender);
    }

    /**
     * Add a sorted by starting time list of intervals to the collection.
     */
    public Segments<I> addAllSorted(List<I> sortedIntervals) {
        return addAllSorted(sortedIntervals, null);
    }

    /**
     * Add a sorted by starting time list of intervals to the collection with a specific
     * blending logic. See {@link IntervalBlender}.
     */
    public Segments<I> addAllSorted(List<I> sortedIntervals, IntervalBlender<I> blender) {
        // A null blender falls back to the attached one. The new instance keeps whichever blender
        // was used, so a blender passed once stays attached for later adds.
        IntervalBlender<I> blenderToBeUsed = blender != null ? blender : mBlender;
        List<I> newSegments = IntervalUtils.updateSegments(mSegments, sortedIntervals, blenderToBeUsed);
        return new Segments<>(newSegments, blenderToBeUsed);
    }

    /**
     * Add a list of intervals to the collection.
     */
    public Segments<I> addAll(List<I> intervals) {
        return addAll(intervals, null);
    }

    /**
     * Add a list of intervals to the collection with a specific
     * blending logic. See {@link IntervalBlender}.
     */
    public Segments<I> addAll(List<I> intervals, IntervalBlender<I> blender) {
        List<I> sortedCopy = new ArrayList<>(intervals);
        IntervalUtils.sort(sortedCopy);
        return addAllSorted(sortedCopy, blender);
    }

    /**
     * Add an instance of {@link IntervalCollection} to this collection.
     */
    public Segments<I> addAll(IntervalCollection<I> intervals) {
        return addAll(intervals, null);
    }

    /**
     * Adds an instance of {@link IntervalCollection} to this collection with a specific
     * blending logic. See {@link IntervalBlender}.
     */
    public Segments<I> addAll(IntervalCollection<I> intervals, IntervalBlender<I> blender) {
        return addAllSorted(intervals.getAllSorted(), blender);
    }

    /**
     * Add a single {@link Interval} to this collection.
     */
    public Segments<I> add(I interval) {
        // Passing null means the attached blender, if any, is used.
        return addAllSorted(Collections.singletonList(interval), null);
    }

    /**
     * Add a single {@link Interval} to this collection with a specific blending logic.
     * See {@link IntervalBlender}.
     */
    public Segments<I> add(I interval, IntervalBlender<I> blender) {
        return addAllSorted(Collections.singletonList(interval), blender);
    }

    /**
     * @return The earliest {@link Interval#getStart()} among all the intervals in this collection,
     * or 0 if it is empty.
     */
    public long getStart() {
        // 0 is also returned when the first segment starts at 0, so use count() to tell an empty
        // collection apart.
        return mSegments.isEmpty() ? 0 : mSegments.get(0).getStart();
    }

    /**
     * @return The latest {@link Interval#getEnd()} among all the intervals in this collection.
     */
    public long getEnd() {
        return mSegments.isEmpty() ? 0 : mSegments.get(mSegments.size() - 1).getEnd();
    }

    @Override
    public int count() {
        return mSegments.size();
    }

    @Override
    public Collection<I> getAll() {
        return mSegments;
    }

    @Override
    public List<I> getAllSorted() {
        return mSegments;
    }

    public I get(int index) {
        return mSegments.get(index);
    }

    /**
     * Groups contiguous Segments in discrete clusters.
     */
    public List<Segments<I>> buildClusters() {
        List<Segments<I>> res = new ArrayList<>();
        List<I> buffer = new ArrayList<>();
        I last = null;
        for (I seg : mSegments) {
            // Touching segments (end equals the next start) stay in one cluster, and any gap
            // starts a new one. Example: [0,5], [5,8], [10,12] give {[0,5],[5,8]} and {[10,12]}.
            // No segments give an empty list.
            if (last != null && last.getEnd() != seg.getStart()) {
                // The buffer is already disjoint and sorted, so rebuilding it passes each segment
                // through unchanged.
                res.add(Segments.fromSortedIntervals(buffer, mBlender));
                buffer = new ArrayList<>();
                buffer.add(seg);
                last = seg;
            } else {
                buffer.add(seg);
                last = seg;
            }
        }
        // This emits the last cluster, which the loop never closes.
        if(!buffer.isEmpty()) {
            res.add(Segments.fromSortedIntervals(buffer, mBlender));
        }
        return res;
    }

    /**
     * @see #findAt(long, boolean)
     */
    public I findAt(long at) {
        return findAt(at, false);
    }

    /**
     * Returns the {@link Interval} which is active at the moment defined
     * by {@code at}.
     */
    public I findAt(long at, boolean endIsInclusive) {
        int index = findIndex(at, endIsInclusive);
        if(index < 0) return null;
        return get(index);
    }

    /**
     * @return The attached instance of {@link IntervalBlender}, if any.
     * If not attached, it will return {@code null}.
     */
    public IntervalBlender<I> getBlender() {
        return mBlender;
    }

    /**
     * @see #findIndex(long, boolean)
     */
    public int findIndex(long at) {
        return findIndex(at, false);
    }

    /**
     * @return The index of the {@link Interval} which is active at the moment defined
     * by {@code at}. If there is no {@link Interval} for this {@code at}, the method
     * will return -1.
     * <p>
     * Implementation note: a binary search is always performed to get the correct index.
     */
    public int findIndex(long at, boolean endIsInclusive) {
        int size = mSegments.size();
        if(size == 0) return -1;

        int high = size - 1;
        int low = 0;
        int best = -1;
        // The loop keeps any containing segment inside [low, high] and stops when the two meet;
        // the index left is tested after the loop.
        while(high > low) {
            // + binds tighter than >>, so this is (high + low) / 2.
            int mid = high + low >> 1;
            I segment = mSegments.get(mid);
            if (at < segment.getStart()) {
                high = mid;
            } else if (at < segment.getEnd()) {
                return mid;
            } else {
                low = mid + 1;
                // A segment ending exactly at at is only a fallback, because one that starts at at
                // wins. Example: [0,5],[5,8] with at = 5 inclusive: mid 0 records best = 0, then
                // low = 1 and [5,8] contains 5, so 1 is returned.
                if(endIsInclusive && at == segment.getEnd()) best = mid;
            }
        }

        // This is the same test as IntervalUtils.contains, applied to the single remaining index.
        I segment = mSegments.get(low);
        if (segment.getStart() <= at && (
            at < segment.getEnd() || endIsInclusive && at == segment.getEnd()
        )) return low;

        return best;
    }

    /**
     * @return An instance of collector with all the {@link Intervals} present in this
     * {@link Segments}.
     */
    public Intervals<I> toIntervals() {
        return Intervals.fromSorted(mSegments);
    }

}
