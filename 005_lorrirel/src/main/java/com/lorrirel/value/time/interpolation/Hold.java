package com.lorrirel.value.time.interpolation;

import com.lorrirel.value.time.IValueSample;

import java.util.Map;
import java.util.TreeMap;

/**
 * Unlike Linear and Cosine, there is no repeatBounds option. Times after the last sample always
 * return the last value.
 */
public class Hold<V> implements Interpolator<V> {

    /**
     * Get the last reported value at or before a given point in time. If the requested
     * time is before the first sample, null will be returned.
     * @param timestamp The time of the desired interpolated value
     * @param samples the samples that should be used to calculate the result
     * @return The last reported value at or before the requested point in time, or null
     *         if it's before the first sample
     */
    @Override
    public V interpolate(Long timestamp, TreeMap<Long, ? extends IValueSample<V>> samples) {
        // This uses only the sample at or before the timestamp, so a later sample never affects
        // the result.
        Map.Entry<Long, ? extends IValueSample<V>> e = samples.floorEntry(timestamp);
        return e != null ? e.getValue().getValue() : null;
    }
}
