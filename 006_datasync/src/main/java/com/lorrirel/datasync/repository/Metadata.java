package com.lorrirel.datasync.repository;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Immutable map of String keys to String values. Values are stored as text: with and put store
 * value.toString(), so a UUID comes back from get as its string form. A null value removes the
 * key. put returns a new instance and leaves this one unchanged.
 */
public final class Metadata {

    private static final Metadata NONE = new Metadata(new LinkedHashMap<>());

    private final Map<String, String> mValues;

    private Metadata(LinkedHashMap<String, String> values) {
        mValues = Collections.unmodifiableMap(values);
    }

    public static Metadata none() {
        return NONE;
    }

    public static Metadata with(String key, Object value) {
        return NONE.put(key, value);
    }

    public Metadata put(String key, Object value) {
        if (key == null) {
            throw new IllegalArgumentException("metadata key must not be null");
        }
        LinkedHashMap<String, String> values = new LinkedHashMap<>(mValues);
        if (value != null) {
            values.put(key, value.toString());
        } else {
            values.remove(key);
        }
        return new Metadata(values);
    }

    /**
     * Null when the key is absent.
     */
    public String get(String key) {
        return mValues.get(key);
    }

    /**
     * All keys and values, read-only, in the order the keys were first put.
     */
    public Map<String, String> getAll() {
        return mValues;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return mValues.equals(((Metadata) o).mValues);
    }

    @Override
    public int hashCode() {
        return mValues.hashCode();
    }

    @Override
    public String toString() {
        return mValues.toString();
    }
}
