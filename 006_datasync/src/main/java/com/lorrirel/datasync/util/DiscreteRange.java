package com.lorrirel.datasync.util;

import java.io.Serializable;

/**
 * An immutable, inclusive range [from, to] of longs with from &lt;= to. The string form is "n" for
 * a single point and "a-b" otherwise; {@link DiscreteRangeSet} joins these with ",".
 */
public final class DiscreteRange implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Called once per point, in ascending order.
     */
    public interface PointIterationFunc {
        void onPoint(long point);
    }

    private final long mFrom;
    private final long mTo;

    private DiscreteRange(long from, long to) {
        if (from > to) {
            throw new IllegalArgumentException("Range start must not be greater than its end: " + from + "-" + to);
        }
        mFrom = from;
        mTo = to;
    }

    public static DiscreteRange point(long value) {
        return new DiscreteRange(value, value);
    }

    public static DiscreteRange range(long from, long to) {
        return new DiscreteRange(from, to);
    }

    /**
     * Parses "n" or "a-b", ignoring surrounding blanks. The separator is searched after the first
     * character, so a negative start such as "-3-5" still parses.
     */
    public static DiscreteRange fromString(String str) {
        String s = str.trim();
        int sep = s.indexOf('-', 1);
        try {
            if (sep == -1) {
                return point(Long.parseLong(s));
            }
            return range(Long.parseLong(s.substring(0, sep).trim()), Long.parseLong(s.substring(sep + 1).trim()));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Not a valid range: \"" + str + "\"", e);
        }
    }

    public long getFrom() {
        return mFrom;
    }

    public long getTo() {
        return mTo;
    }

    public long getPointCount() {
        return mTo - mFrom + 1;
    }

    /**
     * True when both ranges share at least one point; ranges that only touch (1-2 and 3-4) do not
     * intersect.
     */
    public boolean intersects(DiscreteRange other) {
        return mFrom <= other.mTo && other.mFrom <= mTo;
    }

    public void iteratePoints(PointIterationFunc f) {
        for (long p = mFrom; p <= mTo; p++) {
            f.onPoint(p);
            // guards against overflow when the range ends at Long.MAX_VALUE
            if (p == Long.MAX_VALUE) {
                break;
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DiscreteRange that = (DiscreteRange) o;
        return mFrom == that.mFrom && mTo == that.mTo;
    }

    @Override
    public int hashCode() {
        return 31 * Long.hashCode(mFrom) + Long.hashCode(mTo);
    }

    @Override
    public String toString() {
        return mFrom == mTo ? Long.toString(mFrom) : mFrom + "-" + mTo;
    }
}
