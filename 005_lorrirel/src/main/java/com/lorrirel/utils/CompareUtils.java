package com.lorrirel.utils;

public class CompareUtils {

    /**
     * Null-safe equals: two nulls are equal, a null never equals a non-null.
     */
    public static boolean equals(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    /**
     * The larger of the non-null arguments, or null only if both are null.
     */
    public static <T extends Comparable<? super T>> T maxNonNull(T a, T b) {
        if (a == null) {
            return b;
        } else if (b == null) {
            return a;
        }
        return a.compareTo(b) >= 0 ? a : b;
    }

    /**
     * The smaller of the non-null arguments, or null only if both are null.
     */
    public static <T extends Comparable<? super T>> T minNonNull(T a, T b) {
        if (a == null) {
            return b;
        } else if (b == null) {
            return a;
        }
        return a.compareTo(b) <= 0 ? a : b;
    }
}
