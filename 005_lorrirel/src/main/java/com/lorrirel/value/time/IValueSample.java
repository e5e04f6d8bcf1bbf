/*
 * Pairs a value with its long timestamp, the key AbstractTimeValue stores samples under.
 */
package com.lorrirel.value.time;

public interface IValueSample<V> {

    long getTimestamp();

    V getValue();
}
