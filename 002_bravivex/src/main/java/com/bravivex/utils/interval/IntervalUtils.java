package com.bravivex.utils.interval;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * <p>
 * Utility methods for common operations on {@link Interval}s and {@link IntervalCollection}s.
 * </p>
 */
public class IntervalUtils {

    /**
     * @see Interval#compareTo(Object)
     */
    public static <I extends Interval<I>> int compare(I i1, I i2) {
        return i1.compareTo(i2);
    }

    /**
     * Sorts the provided list in-place according to the natural ordering
     * of the {@link Interval}s.
     */
    public static <I extends Interval<I>> void sort(List<I> intervals) {
        // Collections.sort is stable, so intervals that compare as equal keep their input order.
        Collections.sort(intervals);
    }

    /**
     * By default an interval is half-open: [0, 10) contains 0 and 9 but not 10. With
     * endIsInclusive, 10 matches as well.
     */
    public static boolean contains(Interval interval, long at, boolean endIsInclusive) {
        return interval.getStart() <= at && (
            at < interval.getEnd() || endIsInclusive && at == interval.getEnd()
        );
    }

    static <I extends Interval> List<I> updateSegments(
        List<I> segments,
        List<I> sortedIntervals
    ) {
        return updateSegments(segments, sortedIntervals, null);
    }

    /**
     * Cuts sortedIntervals into segments, which must already be disjoint and in start order, and
     * returns a new disjoint start-ordered list. Example: segments [0,10] plus [5,15] give [0,5],
     * a blend of both over [5,10], and [10,15]. A null blender falls back to the intervals' own
     * trim and blend.
     */
    static <I extends Interval> List<I> updateSegments(
        List<I> segments,
        List<I> sortedIntervals,
        IntervalBlender<I> blender
    ) {
        List<I> output = new ArrayList<>();
        // The list is copied, so the caller's segments list is never modified.
        LinkedList<I> pending = new LinkedList<>(segments);

        for (I interval: sortedIntervals) {
            I cutter = interval;

            if (!pending.isEmpty()) {
                while (!pending.isEmpty()) {
                    I firstPending = pending.getFirst();
                    // Later intervals start no earlier than this one, so a pending segment that
                    // ends at or before this start can't overlap any of them and is final. Pending
                    // is disjoint and start-ordered, hence also end-ordered, so the scan can stop
                    // at the first segment that doesn't match.
                    if (firstPending.getEnd() <= interval.getStart()) {
                        // We won't overlap this one. Write it out and move on to the next one!
                        output.add(pending.removeFirst());
                    } else {
                        // We might, let's stop for now and figure out the rest in a while.
                        break;
                    }
                }

                LinkedList<I> newPending = new LinkedList<>();
                for (I p: pending) {
                    if (cutter == null) {
                        // We've cut this interval already. Just pass the rest on to the new
                        // pending list.
                        newPending.add(p);
                    } else {
                        // It's safe to cut this one. See if there's anything we can salvage.
                        cutter = cut(p, cutter, newPending, blender);
                    }
                }

                // Replace the current pending list with the new one.
                pending = newPending;
            }

            // If we have something left before moving on to the next interval, add it to the
            // pending ones.
            if (cutter != null) {
                // This is the part of the interval lying past every pending segment.
                pending.add(cutter);
            }
        }

        output.addAll(pending);

        return output;
    }

    /**
     * Writes to output the parts that start before the returned remainder, in start order. Returns
     * what's left after the overlap, or null when both end together. The swap makes a the earlier
     * start, so blend can get its arguments in either order; that is why blend must be symmetric.
     */
    private static <I extends Interval> I cut(I a, I b, LinkedList<I> output, IntervalBlender<I> blender) {
        if (b.getStart() < a.getStart()) {
            return cut(b, a, output, blender);
        }

        if (b.getStart() < a.getEnd()) {
            // a ---------------------------------
            // b -------------------
            if (a.getStart() != b.getStart()) {
                // -----------------
                output.add(trimInterval(a, a.getStart(), b.getStart(), blender));
            }

            if (a.getEnd() < b.getEnd()) {
                // ................--
                output.add(blendIntervals(a, b, b.getStart(), a.getEnd(), blender));
                // Trim b and continue looping with the new b.
                return trimInterval(b, a.getEnd(), b.getEnd(), blender);
            } else {
                // ................---------------------
                output.add(blendIntervals(a, b, b.getStart(), b.getEnd(), blender));
                if (a.getEnd() > b.getEnd()) {
                    // Trim a and continue looping with it again to check for more overlaps.
                    return trimInterval(a, b.getEnd(), a.getEnd(), blender);
                }
            }
        } else {
            // a --------------------
            // b                      --------------
            output.add(a);
            // b starts at or after a's end, so a is complete and b is carried on unchanged.
            return b; // continue looping with the new value of b
        }

        return null;
    }

    private static <I extends Interval> I trimInterval(I interval, long start, long end, IntervalBlender<I> blender) {
        if(blender != null) {
            return blender.trim(interval, start, end);
        } else {
            // This unchecked cast relies on trim returning the receiver's own type.
            return (I) interval.trim(start, end);
        }
    }

    private static <I extends Interval> I blendIntervals(I a, I b, long start, long end, IntervalBlender<I> blender) {
        if(blender != null) {
            return blender.blend(a, b, start, end);
        } else {
            return (I) a.blend(b, start, end);
        }
    }

    static <I extends Interval<I>> List<I> mixSortedIntervals(
        List<I> sortedIntervals1,
        List<I> sortedIntervals2
    ) {
        // The lists are concatenated and fully sorted instead of merged. The stable sort puts
        // equal elements of the first list before those of the second.
        List<I> result = new ArrayList<>(sortedIntervals1.size() + sortedIntervals2.size());
        result.addAll(sortedIntervals1);
        result.addAll(sortedIntervals2);
        Collections.sort(result);
        return result;
    }

}
