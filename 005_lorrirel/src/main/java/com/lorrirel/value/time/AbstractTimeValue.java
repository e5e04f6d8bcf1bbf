package com.lorrirel.value.time;

import com.lorrirel.utils.CompareUtils;
import com.lorrirel.value.time.interpolation.Interpolator;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Base class for containers of values of type V corresponding to unique times.
 *
 * A TimeValue can be empty.
 */
public abstract class AbstractTimeValue<V, S extends IValueSample<V>> implements Iterable<S> {

    /**
     * Shared between instances and never modified in place. putSample and removeSample return a
     * modified copy instead.
     */
    protected final TreeMap<Long, S> mSamples;
    /**
     * The value lookups return this when no sample matches, while the time lookups return null
     * instead. It takes no part in equals or hashCode.
     */
    protected final V mNoneValue;


    /**
     * Constructs an AbstractTimeValue from a TreeMap of time-to-value mappings.
     *
     * @param samples a non-null treemap, which may be empty
     * @param noneValue the value returned to indicate no value, e.g. undefined, or null
     */
    protected AbstractTimeValue(TreeMap<Long, S> samples, V noneValue){

        if(samples == null) {

            throw new IllegalArgumentException("samples must not be null");
        }
        mSamples = samples;
        mNoneValue = noneValue;
    }


    /**
     * Copy-on-write insert. If an equal sample is already stored at that timestamp, the unchanged
     * map is returned, so callers can detect a no-op by identity. Otherwise a copy is returned in
     * which the sample replaces any sample at the same timestamp.
     */
    protected TreeMap<Long, S> putSample(S sample) {

        Long t = sample.getTimestamp();
        S currentSample = mSamples.get(t);
        if (sample.equals(currentSample)) {
            return mSamples;
        } else {

            TreeMap<Long, S> newSamples = new TreeMap<>(mSamples);
            newSamples.put(t, sample);
            return newSamples;
        }
    }


    /**
     * Copy-on-write removal. If the timestamp is absent, the unchanged map is returned.
     */
    protected TreeMap<Long, S> removeSample(long timestamp) {

        if (!mSamples.containsKey(timestamp)) {
            return mSamples;
        } else {

            TreeMap<Long, S> newSamples = new TreeMap<>(mSamples);
            newSamples.remove(timestamp);
            return newSamples;
        }
    }


    /**
     * @return the number of samples recorded.
     */
    public int size() {

        return mSamples.size();
    }


    /**
     * Retrieves the value sample corresponding to the earliest time at which there is a sample, or
     * null if there are no samples.
     *
     * @return the first value sample, or null
     */
    public S earliest() {

        Map.Entry<Long, S> e = mSamples.firstEntry();
        return e != null ? e.getValue() : null;
    }


    /**
     * Retrieves the latest value sample prior to the specified time instant, or null if there is
     * no prior time value sample.
     *
     * @param timestamp the time value instant of interest
     * @return the latest value sample corresponding to a time instant prior to the given value,
     *                 or null if there is no earlier sample.
     */
    public S before(long timestamp) {

        // This bound is strict. With samples at 10 and 20, before(20) gives the sample at 10,
        // while atOrBefore(20) gives the one at 20.
        Map.Entry<Long, S> e = mSamples.lowerEntry(timestamp);
        return e != null ? e.getValue() : null;
    }


    /**
     * Retrieves the value sample corresponding to the nearest time value prior to or equal to the
     * specified time value, or null if there is no such sample.
     *
     * @param timestamp the time value of interest.
     * @return the value ample corresponding to the nearest time value prior to or equal to the
     *                 specified time value, or null if there is no such sample.
     */
    public S atOrBefore(long timestamp) {

        Map.Entry<Long, S> e = mSamples.floorEntry(timestamp);
        return e != null ? e.getValue() : null;
    }


    /**
     * Retrieves the value sample corresponding to the earliest time value following or equal to the
     * specified time value, or null if there is no such sample.
     *
     * @param timestamp the time value of interest.
     * @return the value sample corresponding to the earliest time value following or equal to the
     *                 specified time value, or null if there is no such sample.
     */
    public S atOrAfter(long timestamp) {

        Map.Entry<Long, S> e = mSamples.ceilingEntry(timestamp);
        return e != null ? e.getValue() : null;
    }


    /**
     * Retrieves the value sample corresponding to the earliest time value after the
     * specified time value, or null if there is no such sample.
     *
     * @param timestamp the time value of interest.
     * @return the value sample corresponding to the earliest time value following the
     *                 specified time value, or null if there is no such sample.
     */
    public S after(long timestamp) {

        // This bound is strict. With samples at 10 and 20, after(10) gives the sample at 20, while
        // atOrAfter(10) gives the one at 10.
        Map.Entry<Long, S> e = mSamples.higherEntry(timestamp);
        return e != null ? e.getValue() : null;
    }


    /**
     * Retrieves the value sample corresponding to the latest time at which there is a sample, or
     * null if there are no samples.
     *
     * @return the latest value sample, or null
     */
    public S latest() {

        Map.Entry<Long, S> e = mSamples.lastEntry();
        return e != null ? e.getValue() : null;
    }


    /**
     * Retrieves the value corresponding to the earliest time at which there is a sample, or null
     * if there are no samples.
     *
     * @return the value corresponding to the earliest time at which there is a samples, or null
     */
    public V earliestValue() {

        IValueSample<V> vs = earliest();
        // Falls back to the none value when there is no sample, as do the other value lookups
        // below.
        return vs != null ? vs.getValue() : mNoneValue;
    }


    /**
     * Retrieves the value corresponding to the latest time prior to the specified time value, or
     * null if there is no such value.
     *
     * @param timestamp the time value of interest.
     * @return the value corresponding to the latest time prior to the specified value, or
     * null if there is no such value.
     */
    public V valueBefore(long timestamp) {

        IValueSample<V> vs = before(timestamp);
        return vs != null ? vs.getValue() : mNoneValue;
    }


    /**
     * Retrieves the value corresponding to the nearest time value prior to or equal to the specified
     * time value, or null if there is no such value.
     *
     * @param timestamp the time value of interest.
     * @return the value corresponding to the nearest time value prior to or equal to the specified
     *                  time value, or null if there is no such value.
     */
    public V valueAtOrBefore(long timestamp) {

        IValueSample<V> vs = atOrBefore(timestamp);
        return vs != null ? vs.getValue() : mNoneValue;
    }


    /**
     * Retrieves the value corresponding to a specified time value. If there is no value at the
     * given time, the interpolation algorithm is used to estimate the value.
     *
     * @param timestamp the time value of interest.
     * @param interpolator non-null interpolation algorithm
     * @return a value corresponding to the given time value, or null.
     */
    public V valueAt(long timestamp, Interpolator<V> interpolator) {

        if (interpolator == null) {

            throw new IllegalArgumentException("Value interpolator must not be null.");
        }
        Long t = timestamp;
        S sample = mSamples.get(t);
        // An exact sample is returned as stored, even if its value is null. The interpolator is
        // consulted only when no sample exists at that time.
        if (sample != null) {

            return sample.getValue();
        } else {

            // The interpolator receives the whole sample map, and a null result becomes the none
            // value.
            V val = interpolator.interpolate(t, mSamples);
            return val != null ? val : mNoneValue;
        }
    }


    /**
     * Retrieves the value corresponding to the earliest time value following or equal to
     * a specified time value, or null if there is no such value.
     *
     * @param timestamp the time value of interest.
     * @return  the value corresponding to the earliest time value following or equal to a
     *          specified time value, or null if there is no such value.
     */
    public V valueAtOrAfter(long timestamp) {

        IValueSample<V> vs = atOrAfter(timestamp);
        return vs != null ? vs.getValue() : mNoneValue;
    }


    /**
     * Retrieves the value corresponding to the earliest time after the specified time
     * value, or null if there is no such value.
     *
     * @param timestamp the time value of interest.
     * @return the value corresponding to the earliest time after the specified time
     *                  value, or null if there is no such value.
     */
    public V valueAfter(long timestamp) {

        IValueSample<V> vs = after(timestamp);
        return vs != null ? vs.getValue() : mNoneValue;
    }


    /**
     * Retrieves the value corresponding to the latest time at which there is a sample, or null
     * if there are no samples.
     *
     * @return the value corresponding to the latest time at which there is a samples, or null
     */
    public V latestValue() {

        IValueSample<V> vs = latest();
        return vs != null ? vs.getValue() : mNoneValue;
    }


    /**
     * Checks whether an equal value is contained in this instance.
     *
     * @param value the value to check for containment
     * @return true if the value is equal to a value of this instance
     */
    public boolean containsValue(V value) {

        // Linear scan over all samples in ascending timestamp order.
        for (S sample : mSamples.values()) {

            if (CompareUtils.equals(sample.getValue(), value)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Retrieves the earliest time at which there is a sample, or null if there are no samples.
     *
     * @return the earliest time at which there is a samples, or null
     */
    public Long earliestTime() {

        IValueSample<V> vs = earliest();
        // Time lookups return null when nothing matches, regardless of the none value.
        return vs != null ? vs.getTimestamp() : null;
    }


    /**
     * Retrieves the latest time at which there is a sample prior to a specified time, or null
     * if there are no samples prior to specified time.
     *
     * @param timestamp the time of interest
     * @return the latest time at which there is a samples prior to a specified time, or null
     */
    public Long timeBefore(long timestamp) {

        IValueSample<V> vs = before(timestamp);
        return vs != null ? vs.getTimestamp() : null;
    }


    /**
     * Retrieves the latest time at which there is a sample at or prior to a specified time, or
     * null if there are no samples at or prior to specified time.
     *
     * @param timestamp the time of interest
     * @return the nearest time prior to or equal to the time of interest at which there is a
     * samples, or null
     */
    public Long timeAtOrBefore(long timestamp) {

        IValueSample<V> vs = atOrBefore(timestamp);
        return vs != null ? vs.getTimestamp() : null;
    }


    /**
     * Retrieves the earliest time at or after a specified time at which there is a sample, or
     * null if there are no samples at or after specified time.
     *
     * @param timestamp the time of interest
     * @return the nearest time after or equal to the time of interest at which there is a
     * samples, or null
     */
    public Long timeAtOrAfter(long timestamp) {

        IValueSample<V> vs = atOrAfter(timestamp);
        return vs != null ? vs.getTimestamp() : null;
    }


    /**
     * Retrieves the earliest time at which there is a sample after a specified time, or
     * null if there are no samples after specified time.
     *
     * @param timestamp the time of interest
     * @return the earliest time after the time of interest at which there is a samples, or null
     */
    public Long timeAfter(long timestamp) {

        IValueSample<V> vs = after(timestamp);
        return vs != null ? vs.getTimestamp() : null;
    }


    /**
     * Retrieves the latest time at which there is a sample, or null if there are no samples.
     *
     * @return the latest time at which there is a samples, or null
     */
    public Long latestTime() {

        IValueSample<V> vs = latest();
        return vs != null ? vs.getTimestamp() : null;
    }


    @Override
    public Iterator<S> iterator() {
        // Iterates in ascending timestamp order, as given by the TreeMap.
        return mSamples.values().iterator();
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so instances of different subclasses never compare
        // equal, even with equal samples.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AbstractTimeValue<?, ?> that = (AbstractTimeValue<?, ?>) o;

        // Only the samples decide equality, and the none value is ignored.
        return mSamples.equals(that.mSamples);
    }


    @Override
    public int hashCode() {
        return mSamples.hashCode();
    }


    @Override
    public String toString() {

        int size = size();
        if (size == 0) {
            return "<undefined>";
        } else {
            V value = latestValue();
            String valueStr = value != null ? value.toString() : "<null>";
            // Shows the latest value and how many others exist. For example, three samples whose
            // latest value is 7 give "7 (2 more)".
            return size > 1 ? valueStr + " (" + (size - 1) + " more)" : valueStr;
        }
    }
}
