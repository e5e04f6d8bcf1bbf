/*
 * Blends the samples at or before and at or after a timestamp in proportion to elapsed time. Times
 * outside the sampled range give the nearest end value when bounds are repeated, otherwise null.
 */
package com.lorrirel.value.time.interpolation;

import com.lorrirel.value.time.IValueSample;
import com.lorrirel.value.time.blending.BlendFunc;

import java.util.Map;
import java.util.TreeMap;

public class Linear<V> implements Interpolator<V> {

    private final BlendFunc<V> mBlendFunc;
    /**
     * When true, a time before the first or after the last sample returns that end sample's value
     * instead of null.
     */
    private final boolean mRepeatBounds;

    public Linear(BlendFunc<V> blendFunc, boolean repeatBounds) {
        if (blendFunc == null) {
            throw new IllegalArgumentException("Interpolation blend function must not be null.");
        }
        mBlendFunc = blendFunc;
        mRepeatBounds = repeatBounds;
    }

    @Override
    public V interpolate(Long timestamp, TreeMap<Long, ? extends IValueSample<V>> samples) {
        Map.Entry<Long, ? extends IValueSample<V>> earlierEntry = samples.floorEntry(timestamp);
        // When the timestamp is itself a key, floorEntry and ceilingEntry return that same entry,
        // which the identity check below detects.
        Map.Entry<Long, ? extends IValueSample<V>> laterEntry = samples.ceilingEntry(timestamp);

        IValueSample<V> earlier = earlierEntry != null ? earlierEntry.getValue() : null;
        IValueSample<V> later = laterEntry != null ? laterEntry.getValue() : null;

        if (earlier == null) {
            if (later == null) {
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

        // The cast to double avoids integer division, which would give 0 for every time between
        // two samples; samples at 100 and 200 queried at 150 give 50 / 100 = 0.5.
        double r = (double) (timestamp - earlier.getTimestamp()) / (later.getTimestamp() - earlier.getTimestamp());

        return blend(r, earlier.getValue(), later.getValue());
    }

    /**
     * Delegates to the function given at construction.
     */
    public V blend(double ratio, V v1, V v2) {
        return mBlendFunc.blend(ratio, v1, v2);
    }
}
