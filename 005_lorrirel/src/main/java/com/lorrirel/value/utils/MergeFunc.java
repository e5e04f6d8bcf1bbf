/*
 * Combines an original and a later value stored under one key.
 */
package com.lorrirel.value.utils;

public interface MergeFunc<Key,Val> {
    Val merge(Key key, Val original, Val other);
}
