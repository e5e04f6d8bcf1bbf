package com.lorrirel.value.utils;

/**
 * Interface implemented by values that can be merged with another value
 * @param <Val> The type of value
 */
public interface Mergable<Val> {
    /**
     * Merge a value with the current instance. Must return this if no modification is necessary,
     * other if no modification to other is necessary (or a matching, subsequent value) and any
     * merge result otherwise.
     * @param other The value to merge with
     * @return The merge result
     */
    Val merge(Val other);
}
