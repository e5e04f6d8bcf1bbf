/*
 * Wraps a list element so that diffing matches elements by getKey and detects changes by comparing
 * getValue with null-tolerant equality.
 */
package com.lorrirel.diff;

public interface DiffSurrogate
{
    Object getKey();
    Object getValue();

    default boolean hasEqualValue(Object other)
    {
        if (other == this) {
            return true;
        }
        Object value = getValue();
        Object otherValue = other instanceof DiffSurrogate ? ((DiffSurrogate) other).getValue() : other;
        return value == otherValue || (value != null && value.equals(otherValue));
    }
}
