package com.lorrirel.value.time;

import com.lorrirel.value.utils.Mergable;

import java.util.TreeMap;

/**
 * Container holding values of type V corresponding to unique times.
 * A TimeValue can be empty.
 * <p/>
 * Supports merging instances of this class, resulting in a new instance containing all values from
 * both instances.
 * In case of merge conflicts, where both TimeValues have a value for the same time value, the
 * latter value overrides the initially stored one.
 *
 * @param <V> the type of the value
 */
public class TimeValue<V> extends AbstractTimeValue<V, ValueSample<V>> implements Mergable<TimeValue<V>> {


    /**
     * The none value is null, so value lookups return null when no sample matches.
     */
    protected TimeValue(TreeMap<Long, ValueSample<V>> values) {
        super(values, null);
    }


    /**
     * Creates an empty TimeValue.
     *
     * @return an empty TimeValue
     */
    public static <V> TimeValue<V> undefined() {

        return new TimeValue<V>(new TreeMap<Long, ValueSample<V>>());
    }


    /**
     * Creates a time value containing one sample.
     *
     * @param timestamp the time instant for the sample
     * @param value     the value for the sample
     * @return the TimeValue containing only the sample
     */
    public static <V> TimeValue<V> with(long timestamp, V value) {

        TreeMap<Long, ValueSample<V>> values = new TreeMap<>();
        values.put(timestamp, new ValueSample<V>(timestamp, value));
        return new TimeValue<>(values);
    }


    /**
     * Creates a time value containing one sample, or null if the value is null.
     *
     * @param timestamp the time instant for the sample
     * @param value     the value for the sample
     * @return the TimeValue containing only the sample, or null if the value is null.
     */
    public static <V> TimeValue<V> maybeNull(long timestamp, V value) {

        if (value == null) {
            return null;
        } else {
            return with(timestamp, value);
        }
    }


    /**
     * Creates a time value containing one sample, or an undefined time value if the value is null.
     *
     * @param timestamp the time instant for the sample
     * @param value     the value for the sample
     * @return the TimeValue containing only the sample, or an undefined time value if the value
     * is null.
     */
    public static <V> TimeValue<V> maybeUndefined(long timestamp, V value) {

        if (value == null) {
            return undefined();
        } else {
            return with(timestamp, value);
        }
    }


    /**
     * Creates a new TimeValue extending the current instance with another sample.
     *
     * @param timestamp the time instant for the new sample
     * @param value the new sample value
     *
     * @return the new TimeValue instance with the sample added to this one
     */
    public TimeValue<V> put(long timestamp, V value) {

        // A sample at the same timestamp is replaced. An equal sample leaves this instance
        // unchanged.
        return maybeCreateNewInstance(putSample(new ValueSample<>(timestamp, value)));
    }


    /**
     * Creates a TimeValue extending the current instance without the given sample.
     * <p/>
     * The new instance would be <tt>this</tt> instance (not a new instance), if there were no
     * sample for the given time instant to remove.
     * <p/>
     * In case there is already a mapping from the time value to an equivalent sample, then this
     * sample will be removed in the new instance.
     *
     * @return a new TimeValue instance without the specified sample
     */
    public TimeValue<V> remove(long timestamp) {

        return maybeCreateNewInstance(removeSample(timestamp));
    }


    private TimeValue<V> maybeCreateNewInstance(TreeMap<Long, ValueSample<V>> newSamples) {

        // Identity check, relying on the sample helpers returning the same map when nothing
        // changed.
        return newSamples != mSamples ? new TimeValue<>(newSamples) : this;
    }


    @Override
    public TimeValue<V> merge(TimeValue<V> other) {

        // Cheap exits, since null, equal or empty input needs no copy.
        if (other == null || equals(other) || other.mSamples.isEmpty()) {
            return this;
        } else {

            TreeMap<Long, ValueSample<V>> newValues = new TreeMap<>(mSamples);
            // The other's samples win at equal timestamps.
            newValues.putAll(other.mSamples);

            // Reuses an existing instance when the result equals it. For example, merging {1:a}
            // with {1:a, 2:b} returns other, and merging {1:a, 2:b} with {2:b} returns this.
            if (newValues.equals(mSamples)) {
                return this;
            } else if (newValues.equals(other.mSamples)) {
                return other;
            } else {
                return new TimeValue<>(newValues);
            }
        }
    }
}
