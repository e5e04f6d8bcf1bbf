package com.lorrirel.value.time.interpolation;

import com.lorrirel.value.time.IValueSample;

import java.util.TreeMap;

/**
 * Implementations receive the full sorted sample map and pick their own neighbours with floorEntry
 * and ceilingEntry.
 */
public interface Interpolator<V> {
    /**
     * Interpolates the value at a certain point in time. The value may be null if the interpolation is not applicable
     * for that point in time.
     * @param timestamp The point in time to interpolate the value at
     * @param samples All values that should be part of the interpolation
     * @return An interpolated value or null
     */
    V interpolate(Long timestamp, TreeMap<Long, ? extends IValueSample<V>> samples);
}
