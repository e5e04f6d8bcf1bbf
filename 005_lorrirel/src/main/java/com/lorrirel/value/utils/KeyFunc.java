/*
 * Extracts a key of type Key from a value.
 */
package com.lorrirel.value.utils;

public interface KeyFunc<Key,Val> {
    Key getKey(Val value);
}
