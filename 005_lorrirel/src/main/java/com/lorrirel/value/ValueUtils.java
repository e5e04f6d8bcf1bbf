package com.lorrirel.value;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Convenience utility methods for working with values.
 */
public class ValueUtils {
    /**
     * Filters a map of values with the given filter.
     *
     * @param valueMap mapping of ids to values
     * @param filter   filtering operation. If null, no filtering is performed and the same map is returned.
     * @return the filtered map of values
     */
    public static <Key, Val> Map<Key, Val> filter(Map<Key, Val> valueMap, ValueFilter<? super Val> filter) {
        if (filter == null) {
            return valueMap;
        }
        // The values are copied into a list so the list filter can be reused; a map with no values
        // gives an empty list that no filter can reject.
        List<Val> allValues = new ArrayList<>(valueMap.values());
        List<Val> filtered = filter(allValues, filter);
        // The list filter returns its own argument only when no value was rejected, so this
        // identity check means every entry passed and the original map is returned.
        if (allValues == filtered) {
            return valueMap;
        }
        // When every value was rejected, an immutable empty map is returned; callers must not
        // modify it.
        if (filtered.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<Key, Val> res = new HashMap<>(filtered.size());
        // The filter is asked a second time for each value here, so it must give the same answer
        // for the same value each time.
        for (Map.Entry<Key, Val> e : valueMap.entrySet()) {
            Val value = e.getValue();
            if (filter.accepts(value)) {
                res.put(e.getKey(), value);
            }
        }
        return res;
    }

    /**
     * Filters a list of values with the given filter.
     *
     * @param values a list of items to be filtered
     * @param filter filtering operation. If null, no filtering is performed and the same list is returned.
     * @return the filtered list of values
     */
    public static <Val> List<Val> filter(List<Val> values, ValueFilter<? super Val> filter) {
        if (filter == null) {
            return values;
        }
        List<Val> res = null;
        int i = 0;
        // A copy is made lazily, at the first rejected value only; until then accepted values need
        // no storage.
        for (Val value : values) {
            if (!filter.accepts(value)) {
                if (res == null) {
                    // This is just the initial capacity. For example, with 5 values and the first
                    // rejection at i = 1, the capacity is 4 and the one accepted value before it
                    // is copied.
                    res = new ArrayList<>(values.size() - i);
                    // The prefix of i values before the first rejection was all accepted, so it is
                    // copied in one step.
                    res.addAll(values.subList(0, i));
                }
            } else {
                if (res != null) {
                    res.add(value);
                }
            }
            i++;
        }
        // if res is null, no values were filtered, just return the same list
        return res == null ? values : res;
    }

    /**
     * @param value  a value to be filtered
     * @param filter filtering operation
     * @return the value if it is accepted with the filter, otherwise null
     */
    public static <Val> Val filter(Val value, ValueFilter<? super Val> filter) {
        if (value == null) {
            return null;
        }
        // A null value never reaches the filter, and a null filter accepts every non-null value.
        return (filter == null || filter.accepts(value)) ? value : null;
    }

    /**
     * @param value  a value to be filtered
     * @param filter filtering operation
     * @return the value if it is accepted with the filter, otherwise an absent Optional; null if value is null
     */
    public static <Val> Optional<Val> filter(Optional<Val> value, ValueFilter<? super Val> filter) {
        if (value == null) {
            return null;
        }
        if (filter == null) {
            return value;
        }
        Val original = value.orNull();
        Val filtered = filter(original, filter);
        // An absent Optional yields null for both original and filtered, so it is returned
        // unchanged. A rejected present value becomes an absent Optional.
        return (original == filtered) ? value : Optional.fromNullable(filtered);
    }

    /**
     * @param values a set of items from which a match is needed
     * @param filter filtering operation
     * @return any element from values which passes the filter, or null if no such element exists
     */
    public static <Val> Val any(Collection<? extends Val> values, ValueFilter<? super Val> filter) {
        if (values == null) {
            return null;
        }
        for (Val value : values) {
            // A null filter accepts everything, so the first element in iteration order is
            // returned. An accepted null element looks the same as no match.
            if (filter == null || filter.accepts(value)) {
                return value;
            }
        }
        return null;
    }

    /**
     * @param values a set of items from which a match is needed
     * @param filter filtering operation
     * @return any value from values which passes the filter, or null if no such value exists
     */
    public static <Val> Val any(Map<?, ? extends Val> values, ValueFilter<? super Val> filter) {
        if (values == null) {
            return null;
        }
        for (Val value : values.values()) {
            // Same rule as the collection overload, applied to the map's values; keys are ignored.
            if (filter == null || filter.accepts(value)) {
                return value;
            }
        }
        return null;
    }

    /**
     * @param values a set of items
     * @return any element from values, or null if the set is empty
     * @see #any(Collection, ValueFilter)
     */
    public static <Val> Val any(Collection<? extends Val> values) {
        return any(values, null);
    }

    /**
     * @param values a set of items
     * @return any value from values, or null if the set is empty
     * @see #any(Map, ValueFilter)
     */
    public static <Val> Val any(Map<?, ? extends Val> values) {
        return any(values, null);
    }

    /**
     * @param values a set of items
     * @return any key from values, or null if values is empty
     */
    public static <Key> Key anyKey(Map<? extends Key, ?> values) {
        // Unlike any, this does not check for a null map; the map must be non-null.
        Iterator<? extends Key> iterator = values.keySet().iterator();
        return iterator.hasNext() ? iterator.next() : null;
    }
}
