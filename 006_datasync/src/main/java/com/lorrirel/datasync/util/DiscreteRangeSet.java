package com.lorrirel.datasync.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * An immutable set of {@link DiscreteRange DiscreteRanges}.
 */
public class DiscreteRangeSet implements Iterable<DiscreteRange> {

    private static final DiscreteRangeSet EMPTY = new DiscreteRangeSet(new ArrayList<>());

    /**
     * The list is wrapped without a copy, so it must not be changed afterwards. An empty set has
     * mFrom 0 and mTo -1.
     */
    protected DiscreteRangeSet(ArrayList<DiscreteRange> ranges) {
        mRanges = Collections.unmodifiableList(ranges);
        mSize = ranges.size();
        mFrom = mSize > 0 ? ranges.get(0).getFrom() : 0L;
        mTo = mSize > 0 ? ranges.get(mSize - 1).getTo() : -1L;

        long pointCount = 0L;
        for (DiscreteRange range : ranges) {
            pointCount += range.getPointCount();
        }
        mPointCount = pointCount;
    }

    public static DiscreteRangeSet empty() {
        return EMPTY;
    }

    public static DiscreteRangeSet point(long value) {
        return fromRanges(DiscreteRange.point(value));
    }

    public static DiscreteRangeSet range(long from, long to) {
        return fromRanges(DiscreteRange.range(from, to));
    }

    public static DiscreteRangeSet fromRanges(DiscreteRange... ranges) {
        return ranges.length == 0 ? EMPTY : EMPTY.add(ranges);
    }

    /**
     * Accepts the format written by toString: "-" or "" for empty, otherwise comma-separated
     * ranges. Each part goes through add, so input order and overlaps do not matter.
     */
    public static DiscreteRangeSet fromString(String str) {
        if ("".equals(str) || "-".equals(str)) {
            return EMPTY;
        }
        String[] parts = str.split(",");
        DiscreteRangeSet set = EMPTY;
        for (String part : parts) {
            DiscreteRange range = DiscreteRange.fromString(part);
            set = set.add(range);
        }
        return set;
    }

    public boolean isEmpty() {
        return mSize == 0;
    }

    /**
     * Return the number of ranges in the set.
     */
    public int size() {
        return mSize;
    }

    /**
     * Return the number of points (integers) in all ranges.
     */
    public long getPointCount() {
        return mPointCount;
    }

    /**
     * Return the first point in this set.
     * If this set {@link #isEmpty() is empty}, this method returns <i>0</i>.
     * Should this set not be empty, this method returns the same number as
     * <code>getFirst().getFrom()</code>.
     * <p>This operation is fast - it does not iterate the ranges!
     */
    public long getFrom() {
        return mFrom;
    }

    /**
     * Return the last point in this set.
     * If this set {@link #isEmpty() is empty}, this method returns <i>-1</i>.
     * Should this set not be empty, this method returns the same number as
     * <code>getLast().getTo()</code>.
     * <p>This operation is fast - it does not iterate the ranges!
     */
    public long getTo() {
        return mTo;
    }

    public List<DiscreteRange> getAll() {
        return mRanges;
    }

    public DiscreteRange getFirst() {
        return mSize == 0 ? null : mRanges.get(0);
    }

    public DiscreteRange getLast() {
        return mSize == 0 ? null : mRanges.get(mSize - 1);
    }

    public DiscreteRange get(int index) {
        if (index < 0 || index >= mSize) {
            throw new IndexOutOfBoundsException("Given index " + index + " is out of bounds 0.." + (mSize -1) + ".");
        }
        return mRanges.get(index);
    }

    /**
     * Return a set that includes the given value.
     * Returns this set if <i>value</i> has been {@link #contains(long) contained} before.
     */
    public DiscreteRangeSet add(long value) {
        // When the value is already present, this set is returned without building a new one.
        if (contains(value)) {
            return this;
        }
        return add(DiscreteRange.point(value));
    }

    /**
     * Return a set that additionally includes the given range.
     */
    public DiscreteRangeSet add(long from, long to) {
        return add(DiscreteRange.range(from, to));
    }

    public DiscreteRangeSet add(DiscreteRange... additionalRanges) {
        DiscreteRangeSet set = this;
        for (DiscreteRange range : additionalRanges) {
            set = set.addOne(range);
        }
        return set;
    }

    public DiscreteRangeSet add(DiscreteRangeSet rangeSet) {
        DiscreteRangeSet set = this;
        for (DiscreteRange range : rangeSet) {
            set = set.addOne(range);
        }
        return set;
    }

    /**
     * Check if this set contains the given <i>value</i>.
     */
    public boolean contains(long value) {
        return findRangeIndex(value) != -1;
    }

    /**
     * Finds the range containing the given value. If none exists, <code>null</code> will be returned.
     * See also: {@link #findRangeIndex(long) findRangeIndex(value)}.
     */
    public DiscreteRange findRange(long value) {
        int idx = findRangeIndex(value);
        return idx == -1 ? null : mRanges.get(idx);
    }

    /**
     * Returns the index of the range containing the given value, or <code>-1</code> if <code>!contains(value)</code>.
     * See also: {@link #findRange(long) findRange(value)}.
     */
    public int findRangeIndex(long value) {
        if (mSize == 0) { return -1; }
        if (value < mFrom || value > mTo) { return -1; }
        final int maxIndex = mRanges.size() - 1;
        // With one range, the bounds check above already proves containment.
        if (maxIndex == 0) { return 0; }
        if (value == mFrom) { return 0; }
        if (value == mTo) { return maxIndex; }
        return findRangeIndex(mRanges, value);
    }

    public long[] toPointsArray() {
        // Per-range counts fit in int once the total does. {1-3, 7} gives [1, 2, 3, 7].
        long pointCount = getPointCount();
        if (pointCount > Integer.MAX_VALUE) {
            throw new IllegalStateException("The number of points is too large to create an array. Count: " + pointCount);
        }
        int size = (int)pointCount;
        long[] res = new long[size];
        int offset = 0;
        for (DiscreteRange range : mRanges) {
            final long from = range.getFrom();
            final int rpc = (int)range.getPointCount();
            for (int i = 0; i < rpc; i++) {
                res[offset+i] = from + i;
            }
            offset += rpc;
        }
        return res;
    }

    public void iteratePoints(DiscreteRange.PointIterationFunc f) {
        for (DiscreteRange range : mRanges) {
            range.iteratePoints(f);
        }
    }

    @Override
    public String toString() {
        if (mSize == 0) { return "-"; }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (DiscreteRange r : mRanges) {
            if (first) {
                first = false;
            } else {
                sb.append(",");
            }
            sb.append(r.toString());
        }
        return sb.toString();
    }

    @Override
    public Iterator<DiscreteRange> iterator() {
        return mRanges.iterator();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DiscreteRangeSet that = (DiscreteRangeSet) o;
        return mSize == that.mSize &&
                mPointCount == that.mPointCount &&
                mFrom == that.mFrom &&
                mTo == that.mTo &&
                mRanges.equals(that.mRanges);
    }

    @Override
    public int hashCode() {
        // Consistent with equals, since equal sets have equal range lists.
        return mRanges.hashCode();
    }

    private DiscreteRangeSet addOne(DiscreteRange range) {
        final long from = range.getFrom();
        final long to = range.getTo();
        ArrayList<DiscreteRange> ranges = new ArrayList<>();

        // An empty set, or a range covering mFrom..mTo, replaces every existing range.
        if (mSize == 0 || from <= mFrom && mTo <= to) {
            // fast track: range completely covers this set
            ranges.add(range);
            return new DiscreteRangeSet(ranges);
        }

        // to + 1 < mFrom demands a gap of at least one point. Adding 5-9 before a set starting at
        // 10 does not match here and is merged below.
        if (to + 1 < mFrom) {
            // fast track: range is completely smaller than this set
            ranges.add(range);
            ranges.addAll(mRanges);
            return new DiscreteRangeSet(ranges);
        }

        if (mTo < from - 1) {
            // fast track: range is completely above this set
            ranges.addAll(mRanges); // add existing values
            ranges.add(range); // append range
            return new DiscreteRangeSet(ranges);
        }

        // beforeLimit is the last range ending below from - 1, afterLimit the first starting above
        // to + 1. Ranges in between overlap or touch the new range and are merged. With {1-2, 5-6,
        // 10-12}, adding 3-7 gives before -1 and after 2, so ranges 0..1 merge into 1-7, giving
        // {1-7, 10-12}.
        final int beforeLimitIndex = findLastRangeIndexBefore(mRanges, from - 1);
        final int afterLimitIndex = findFirstRangeIndexAfter(mRanges, to + 1);

        // add ranges before
        for (int index = 0; index <= beforeLimitIndex; index++) {
            ranges.add(mRanges.get(index));
        }

        // add this range, connect/merge with ranges before/after if necessary
        final int overlapStartIndex = beforeLimitIndex + 1;
        // afterLimitIndex -1 means no range lies clear above the new one, so the overlap runs to
        // the last range.
        int overlapEndIndex = afterLimitIndex != -1 ? afterLimitIndex - 1 : mSize - 1;
        if (overlapStartIndex <= overlapEndIndex) {
            final DiscreteRange overlapStartRange = mRanges.get(overlapStartIndex);
            final DiscreteRange overlapEndRange = mRanges.get(overlapEndIndex);
            final long insertFrom = Math.min(from, overlapStartRange.getFrom());
            final long insertTo = Math.max(to, overlapEndRange.getTo());
            // The given range is reused when no neighbour extends it.
            if (insertFrom == from && insertTo == to) {
                ranges.add(range);
            } else {
                DiscreteRange r = DiscreteRange.range(insertFrom, insertTo);
                ranges.add(r);
            }
        } else {
            ranges.add(range);
        }

        // add ranges after
        if (afterLimitIndex != -1) {
            for (int index = afterLimitIndex; index < mSize; index++) {
                ranges.add(mRanges.get(index));
            }
        }

        return new DiscreteRangeSet(ranges);
    }

    private static int findRangeIndex(List<DiscreteRange> ranges, long value) {
        int minIndex = 0, maxIndex = ranges.size() -1;
        while (minIndex <= maxIndex) {
            final int pivotIndex = (minIndex + maxIndex) /2;
            final DiscreteRange pivotRange = ranges.get(pivotIndex);
            if (value < pivotRange.getFrom()) {
                maxIndex = pivotIndex -1;
            } else if (value <= pivotRange.getTo()) {
                return pivotIndex;
            } else {
                minIndex = pivotIndex +1;
            }
        }
        return -1;
    }

    private static int findLastRangeIndexBefore(List<DiscreteRange> ranges, long value) {
        int minIndex = 0, maxIndex = ranges.size() -1;
        // Returns -1 when no range ends below value; relies on sorted order.
        int bestIndex = -1;
        while (minIndex <= maxIndex) {
            final int pivotIndex = (minIndex + maxIndex) /2;
            final DiscreteRange pivotRange = ranges.get(pivotIndex);
            if (pivotRange.getTo() < value) {
                bestIndex = pivotIndex;
                minIndex = pivotIndex +1;
            } else {
                maxIndex = pivotIndex -1;
            }
        }
        return bestIndex;
    }

    private static int findFirstRangeIndexAfter(List<DiscreteRange> ranges, long value) {
        int minIndex = 0, maxIndex = ranges.size() -1;
        // Returns -1 when no range starts above value.
        int bestIndex = -1;
        while (minIndex <= maxIndex) {
            final int pivotIndex = (minIndex + maxIndex) /2;
            final DiscreteRange pivotRange = ranges.get(pivotIndex);
            if (value < pivotRange.getFrom()) {
                bestIndex = pivotIndex;
                maxIndex = pivotIndex -1;
            } else {
                minIndex = pivotIndex +1;
            }
        }
        return bestIndex;
    }

    /**
     * Invariant: ranges are sorted ascending and neither overlap nor touch. addOne merges any
     * range that touches another, so a binary search over mRanges is valid.
     */
    private final List<DiscreteRange> mRanges;
    private final int mSize;
    private final long mPointCount;
    private final long mFrom, mTo;

    /**
     * Returns a set containing the points of this set that are not contained in <code>other</code>.
     * Returns <code>this</code> if either set is empty.
     */
    public DiscreteRangeSet difference(DiscreteRangeSet other) {
        if (other.size() == 0) {
            return this;
        }

        if (size() == 0) {
            return this;
        }

        ArrayList<DiscreteRange> ranges = new ArrayList<>();
        Iterator<DiscreteRange> itA = iterator();
        Iterator<DiscreteRange> itB = other.iterator();
        DiscreteRange rangeA = itA.next();
        DiscreteRange rangeB = itB.next();

        // Merge walk over two sorted lists: A advances when it is consumed, B advances when A
        // reaches past it.
        while (rangeA != null && rangeB != null) {
            rangeA = cut(rangeA, rangeB, ranges);
            if (rangeA == null) {
                // range has been consumed
                rangeA = itA.hasNext() ? itA.next() : null;
            } else {
                // range may need to be cut again
                rangeB = itB.hasNext() ? itB.next() : null;
            }

            // No subtrahend ranges remain, so the rest of A is kept unchanged.
            if (rangeB == null) {
                // just copy the rest
                while (rangeA != null) {
                    ranges.add(rangeA);
                    rangeA = itA.hasNext() ? itA.next() : null;
                }
            }
        }

        return ranges.size() == 0 ? EMPTY : new DiscreteRangeSet(ranges);
    }

    /**
     * Returns a set containing the points contained in both this set and <code>other</code>.
     */
    public DiscreteRangeSet intersection(DiscreteRangeSet other) {
        // A minus (A minus B) leaves the points of A that are also in B.
        return difference(difference(other));
    }

    /**
     * Cuts <code>rangeB</code> out of <code>rangeA</code>. Parts of <code>rangeA</code> lying before
     * <code>rangeB</code> are added to <code>output</code>.
     *
     * @return The part of <code>rangeA</code> that may still need to be cut by following ranges,
     * or <code>null</code> if <code>rangeA</code> has been consumed.
     */
    private static DiscreteRange cut(DiscreteRange rangeA, DiscreteRange rangeB, List<DiscreteRange> output) {
        // Overlap: the part of A before B is emitted, and the part after B is returned to be cut
        // by later B ranges.
        if (rangeA.intersects(rangeB)) {
            if (rangeA.getFrom() < rangeB.getFrom()) {
                // output range from start of A to start of B
                output.add(DiscreteRange.range(rangeA.getFrom(), rangeB.getFrom() - 1));
            }
            if (rangeA.getTo() < rangeB.getTo()) {
                return null;
            } else if (rangeA.getTo() > rangeB.getTo()) {
                return DiscreteRange.range(rangeB.getTo() + 1, rangeA.getTo());
            } else {
                return null;
            }
        } else if (rangeA.getFrom() < rangeB.getFrom()) {
            output.add(rangeA);
            return null;
        } else {
            // A lies wholly after B: return it unchanged so that the next B is tried.
            return rangeA;
        }
    }

}
