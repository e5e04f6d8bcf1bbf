package com.lorrirel.value.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helper functions for more complex Values that can be stored in a merge container
 */
public class MergeUtils {

    /**
     * Returns original by reference when merging changed nothing, and other when the result equals
     * it. Callers such as mergeMap detect an unchanged value with != instead of equals.
     */
    public static <Val> Val mergeResult(Val original, Val other, Val merged) {
        if(original.equals(merged)) {
            // no modifications were necessary
            return original;
        } else if (other.equals(merged)) {
            // subsequent value is the result
            return other;
        } else {
            return merged;
        }
    }

    /**
     * Merge a value with another value. The values can be null.
     * @param original The original (last) value
     * @param other The other/later value
     * @param <Val> Type of value
     * @return null if both values are null, the non-null value if only one value is non-null,
     *         original if both are equal and the result of original.merge(other) otherwise.
     */
    public static <Val extends Mergable<Val>> Val mergeValue(Val original, Val other) {
        if (original == null) {
            return other;
        } else if (other == null) {
            return original;
        } else if (original.equals(other)) {
            return original;
        } else {
            // Only reached when both values are non-null and unequal.
            Val merged = original.merge(other);
            return mergeResult(original, other, merged);
        }
    }

    /**
     * Merges a later Map with the current Map
     * @param original The original (current) value
     * @param other The other/later value
     * @param <Key> Type of key
     * @param <Val> Type of map value
     * @return A map containing keys from both, with the values merged per key where both maps
     *         contain the key. If one map is null, it returns the other.
     */
    public static <Key, Val extends Mergable<Val>> Map<Key, Val> mergeMap(Map<Key, Val> original, Map<Key, Val> other) {
        // Null or empty inputs return the other map instance itself, not a copy.
        if (original == null) {
            return other;
        } else if (other == null || other.isEmpty()) {
            return original;
        } else if (original.isEmpty()) {
            return other;
        } else if (original.equals(other)) {
            return original;
        } else {
            // combine the entries of both maps
            Map<Key, Val> merged = new HashMap<>(original);
            for (Map.Entry<Key, Val> e : other.entrySet()) {
                Val originalValue = merged.get(e.getKey());
                Val otherValue = e.getValue();

                // A key present only in other gets its value directly, because mergeValue returns
                // other when originalValue is null.
                Val mergedValue = mergeValue(originalValue, otherValue);
                // Reference comparison relies on mergeValue returning original unchanged, which
                // avoids needless puts.
                if (mergedValue != originalValue) {
                    merged.put(e.getKey(), mergedValue);
                }
            }

            return mergeResult(original, other, merged);
        }
    }

    /**
     * Merges the entries of a later Set with the current Set
     * @param original The original (current) value
     * @param other The other/later value
     * @return A set containing entries from both sets. If one set is null, it returns the other.
     */
    public static <T> Set<T> mergeSet(Set<T> original, Set<T> other) {
        if (original == null) {
            return other;
        } else if (other == null) {
            return original;
        } else if (original.equals(other) || original.containsAll(other)) {
            return original;
        } else if (other.containsAll(original)) {
            return other;
        } else {
            Set<T> res = new HashSet<>(original);
            res.addAll(other);
            return res;
        }
    }

    /**
     * Merges the entries of a later List with the current List
     * @param original The original (current) value
     * @param other The other/later value
     * @return A list containing entries from both lists. If one list is null, it returns the other.
     */
    public static <T> List<T> mergeList(List<T> original, List<T> other) {
        if (original == null) {
            return other;
        } else if (other == null) {
            return original;
        } else if (original.equals(other) || original.containsAll(other)) {
            return original;
        } else if (other.containsAll(original)) {
            return other;
        } else {
            // Original entries come first in their order, followed by the entries of other that
            // are not yet present. Duplicates already in original are kept.
            List<T> res = new ArrayList<T>(original);
            for (T v : other) {
                if (!res.contains(v)) {
                    res.add(v);
                }
            }
            return res;
        }
    }

    /**
     * Merge two non-null values. May return a reference to the later value.
     * @param original Original value
     * @param other Other/later value
     * @param <Val> Type of value
     * @return If other is not null, it will be returned if both are not equal. If other is
     *         null or equals original, original will be returned.
     */
    public static <Val> Val nonNull(Val original, Val other) {
        // Despite the name, original may be null, and it is returned whenever other is null.
        if (other == null || other.equals(original)) {
            return original;
        }
        return other;
    }

    /**
     * Get the larger (or not null) of two values
     * @param original The original (current) Value
     * @param other The other/later Value
     * @param <Val> Any comparable Type
     * @return null if both values are null, the non-null value if only one value is non-null
     *         and the larger/later value if both are non-null.
     */
    public static <Val extends Comparable<Val>> Val larger(Val original, Val other) {
        if (original == null) {
            return other;
        } else if (other == null) {
            return original;
        } else {
            // On a tie, original is kept.
            return other.compareTo(original) > 0 ? other : original;
        }
    }

    /**
     * Get the smaller (or not null) of two values
     * @param original The original (current) Value
     * @param other The other/later Value
     * @param <Val> Any comparable Type
     * @return null if both values are null, the non-null value if only one value is non-null
     *         and the smaller/earlier value if both are non-null.
     */
    public static <Val extends Comparable<Val>> Val smaller(Val original, Val other) {
        if (original == null) {
            return other;
        } else if (other == null) {
            return original;
        } else {
            // On a tie, original is kept.
            return other.compareTo(original) < 0 ? other : original;
        }
    }

    /**
     * Helper function to obtain an empty immutable list in order to 'reduce' a Nullable type of List
     * @param original The potentially null list
     * @return The provided list or an empty immutable list if it was null
     */
    public static <T> List<T> defaultEmpty(List<T> original) {
        // The empty default is immutable, so adding to it throws UnsupportedOperationException.
        return original != null ? original : Collections.emptyList();
    }

    /**
     * Helper function to obtain an empty immutable set in order to 'reduce' a Nullable type of Set
     * @param original The potentially null set
     * @return The provided set or an empty immutable set if it was null
     */
    public static <T> Set<T> defaultEmpty(Set<T> original) {
        return original != null ? original : Collections.emptySet();
    }

    /**
     * Helper function to obtain an empty immutable map in order to 'reduce' a Nullable type of Map
     * @param original The potentially null map
     * @return The provided map or an empty immutable map if it was null
     */
    public static <K, T> Map<K, T> defaultEmpty(Map<K,T> original) {
        return original != null ? original : Collections.emptyMap();
    }
}
