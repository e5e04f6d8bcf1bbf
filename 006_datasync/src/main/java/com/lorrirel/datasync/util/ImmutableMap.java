/*
 * Each put copies all entries into a new LinkedHashMap, so a put takes time linear in the map's
 * size. Every earlier map stays valid and unchanged.
 */
package com.lorrirel.datasync.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Copy-on-write map: put returns a new map and leaves this one unchanged. Entries keep insertion
 * order.
 */
public final class ImmutableMap<K, V> {

    /**
     * One empty instance is shared by all key and value types. The unchecked cast in empty() holds
     * because this map has no entries and can never gain any.
     */
    private static final ImmutableMap<?, ?> EMPTY = new ImmutableMap<>(new LinkedHashMap<>());

    private final Map<K, V> mMap;

    private ImmutableMap(LinkedHashMap<K, V> map) {
        mMap = Collections.unmodifiableMap(map);
    }

    @SuppressWarnings("unchecked")
    public static <K, V> ImmutableMap<K, V> empty() {
        return (ImmutableMap<K, V>) EMPTY;
    }

    public Iterable<Map.Entry<K, V>> getEntries() {
        return mMap.entrySet();
    }

    public ImmutableMap<K, V> put(K key, V value) {
        // Putting a key that already exists replaces its value but keeps the key's original
        // position, as LinkedHashMap does.
        LinkedHashMap<K, V> map = new LinkedHashMap<>(mMap);
        map.put(key, value);
        return new ImmutableMap<>(map);
    }

    public ImmutableMap<K, V> put(Map.Entry<K, V> entry) {
        return put(entry.getKey(), entry.getValue());
    }
}
