package com.lorrirel.value.time.interpolation;

import com.lorrirel.value.time.IValueSample;
import com.lorrirel.value.time.blending.BlendFunc;

import java.util.Map;
import java.util.TreeMap;

/**
 * Cosine interpolation eases in and out near each sample, where linear interpolation moves at a
 * constant rate.
 */
public class Cosine<V> implements Interpolator<V> {

    private final BlendFunc<V> mBlendFunc;
    private final boolean mRepeatBounds;

    public Cosine(BlendFunc<V> blendFunc, boolean repeatBounds) {
        if(blendFunc == null) {
            throw new IllegalArgumentException("Interpolation blend function must not be null.");
        }
        mBlendFunc = blendFunc;
        mRepeatBounds = repeatBounds;
    }

    /**
     * Get the interpolated value between the preceding and following sample at a given point in time. If the
     * requested time is before the earliest known sample or after the latest sample, the first or last value
     * will be returned, accordingly, if bounds are repeated; otherwise null.
     * @param timestamp The time of the desired interpolated value
     * @param samples the samples that should be used to calculate the result
     * @return An interpolated value between the preceding and following samples if both samples are present,
     *         otherwise the repeated bound value or null.
     */
    @Override
    public V interpolate(Long timestamp, TreeMap<Long, ? extends IValueSample<V>> samples) {
        // TreeMap rejects a null timestamp with a NullPointerException. An empty map makes both
        // lookups null, so the result is null.
        Map.Entry<Long, ? extends IValueSample<V>> earlierEntry = samples.floorEntry(timestamp);
        Map.Entry<Long, ? extends IValueSample<V>> laterEntry = samples.ceilingEntry(timestamp);

        IValueSample<V> earlier = earlierEntry != null ? earlierEntry.getValue() : null;
        IValueSample<V> later = laterEntry != null ? laterEntry.getValue() : null;

        if(earlier == null) {
            if(later == null) {
                return null;
            } else {
                return mRepeatBounds ? later.getValue() : null;
            }
        } else if (later == null) {
            return mRepeatBounds ? earlier.getValue() : null;
        }

        // the requested time hits a sample exactly
        if (earlier == later) {
            return earlier.getValue();
        }

        // The ratio uses the samples' own timestamps, so these must match their map keys to stay
        // within 0..1.
        double ratio = (double)(timestamp - earlier.getTimestamp()) / (later.getTimestamp() - earlier.getTimestamp());
        // Maps the linear ratio onto a half cosine wave. For example, 0.25 becomes 0.5 * (1 -
        // cos(PI/4)), about 0.146, while 0.5 stays 0.5.
        ratio = 0.5 * (1.0 - Math.cos(ratio * Math.PI));

        return blend(ratio, earlier.getValue(), later.getValue());
    }

    public V blend(double ratio, V v1, V v2) {
        return mBlendFunc.blend(ratio, v1, v2);
    }
}
