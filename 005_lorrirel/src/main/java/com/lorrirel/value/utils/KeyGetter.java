package com.lorrirel.value.utils;

/**
 * Interface implemented by Value classes that have a unique identity
 * @param <Key> The type of key
 */
public interface KeyGetter<Key> {
    /**
     * Two values with equal keys denote the same identity.
     */
    Key getKey();
}
