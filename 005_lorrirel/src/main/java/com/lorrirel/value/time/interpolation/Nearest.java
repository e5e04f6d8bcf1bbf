package com.lorrirel.value.time.interpolation;

import com.lorrirel.value.time.IValueSample;

import java.util.Map;
import java.util.TreeMap;

/**
 * Returns null only when there are no samples. Unlike Linear, bounds are always repeated.
 */
public class Nearest<V> implements Interpolator<V> {

    /**
     * Get the sample with a timestamp nearest to the requested point in time. If the requested point
     * in time is before the first sample, the first sample will be returned, accordingly, the last
     * sample will be returned for times after the last sample
     * @param timestamp The time of the desired interpolated value
     * @param samples the samples that should be used to calculate the result
     * @return The value of the sample nearest to the requested point in time, or null
     *         if there are no samples
     */
    @Override
    public V interpolate(Long timestamp, TreeMap<Long, ? extends IValueSample<V>> samples) {
        Map.Entry<Long, ? extends IValueSample<V>> earlierEntry = samples.floorEntry(timestamp);
        Map.Entry<Long, ? extends IValueSample<V>> laterEntry = samples.ceilingEntry(timestamp);

        IValueSample<V> earlier = earlierEntry != null ? earlierEntry.getValue() : null;
        IValueSample<V> later = laterEntry != null ? laterEntry.getValue() : null;

        // Before the first sample, only later exists. After the last sample, only earlier exists.
        if(earlier == null) {
            return later != null ? later.getValue() : null;
        } else if(later == null) {
            return earlier.getValue();
        }

        long diffEarlier = timestamp - earlier.getTimestamp();
        long diffLater = later.getTimestamp() - timestamp;

        // Ties go to the later sample. For example, samples at 100 and 200 with timestamp 150
        // return the value at 200.
        return diffEarlier < diffLater ? earlier.getValue() : later.getValue();
    }
}
