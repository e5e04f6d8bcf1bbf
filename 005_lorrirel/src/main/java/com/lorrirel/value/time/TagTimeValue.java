package com.lorrirel.value.time;

import com.lorrirel.utils.CompareUtils;
import com.lorrirel.value.time.interpolation.Interpolator;
import com.lorrirel.value.utils.Mergable;
import com.lorrirel.value.utils.MergeUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Container holding time samples of values of type V corresponding to unique times, and having
 * a tag of type T.
 * <p/>
 * A TagTimeValue can be empty.
 * <p/>
 * Supports merging instances of this class, resulting in a new instance containing all values from
 * both instances.
 * In case of merge conflicts, where both TagTimeValues have a value for the same time value, the
 * latter value overrides the initially stored one.
 *
 * @param <T> the type of the tags
 * @param <V> of value
 */
public class TagTimeValue<T, V> extends AbstractTimeValue<V, TagValueSample<T, V>> implements Mergable<TagTimeValue<T, V>> {

    /**
     * Per-tag view of the samples. A tag whose samples were all removed leaves the map, and of()
     * treats an absent tag as undefined. Never modified in place, so every change copies the map.
     */
    private final Map<T, TimeValue<V>> mTimeValues;

    /**
     * Constructs an instance based on a samples map and a map from tags to TimeValue objects.
     *
     * @param samples   a non-null treemap, which may be empty
     * @param timeValues a non-null map, which may be empty
     */
    protected TagTimeValue(TreeMap<Long, TagValueSample<T, V>> samples, Map<T, TimeValue<V>> timeValues) {

        // The none value is null, so value lookups return null when nothing matches.
        super(samples, null);
        if (timeValues == null) {
            throw new IllegalArgumentException("timeValues must not be null");
        }
        mTimeValues = timeValues;
    }


    /**
     * Creates an undefined instance with no values and no tags.
     *
     * @return an empty TagTimeValue instance
     */
    public static <T, V> TagTimeValue<T, V> undefined() {

        // A fresh TreeMap is created per call. The empty tag map is immutable, which holds because
        // changes always copy it.
        return new TagTimeValue<T, V>(new TreeMap<Long, TagValueSample<T,V>>(), Collections.<T, TimeValue<V>>emptyMap());
    }


    /**
     * Creates an instance with one value sample for one tag.
     *
     * @param tag       the tag
     * @param timestamp the time instant for the sample
     * @param value     the value for the sample,
     * @return a TagTimeValue instance with one sample and one tag
     */
    public static <T, V> TagTimeValue<T, V> with(T tag, long timestamp, V value) {

        TreeMap<Long, TagValueSample<T, V>> samples = new TreeMap<>();
        // The sample map and the per-tag map are built from the same timestamp and value, so both
        // views agree.
        samples.put(timestamp, new TagValueSample<>(tag, timestamp, value));
        Map<T, TimeValue<V>> tagValues = Collections.singletonMap(tag, TimeValue.with(timestamp, value));
        return new TagTimeValue<>(samples, tagValues);
    }


    /**
     * Creates an instance with one value sample for a tag, or null if the value is null.
     *
     * @param tag       the tag
     * @param timestamp the time instant for the sample
     * @param value     the value for the sample,
     * @return a TagTimeValue instance with one sample and one tag, or null if the value is null
     */
    public static <T, V> TagTimeValue<T, V> maybeNull(T tag, long timestamp, V value) {

        // Unlike maybeUndefined, a null value gives no instance at all.
        if (value == null) {
            return null;
        } else {
            return with(tag, timestamp, value);
        }
    }


    /**
     * Creates an instance with one value sample for a tag, or an undefined instance if the value
     * is null.
     *
     * @param tag       the tag
     * @param timestamp the time instant for the sample
     * @param value     the value for the sample,
     * @return a TagTimeValue instance with one sample and one tag, or an undefined instance
     */
    public static <T, V> TagTimeValue<T, V> maybeUndefined(T tag, long timestamp, V value) {

        if (value == null) {

            return undefined();
        } else {
            return with(tag, timestamp, value);
        }
    }


    /**
     * Creates a new TagTimeValue extending the current instance with another sample.
     * <p/>
     * The new sample will replace any existing equivalent sample.
     *
     * @param tag       the tag for the new sample
     * @param timestamp the time instant for the new sample
     * @param value     the value for the new sample
     * @return a TagTimeValue consisting of all samples for all tags of this instance plus the new
     * sample
     */
    public TagTimeValue<T, V> put(T tag, long timestamp, V value) {

        // The shared sample map is keyed by timestamp alone. This sample therefore replaces a
        // sample of any tag at the same time, while other tags' TimeValues keep theirs.
        TreeMap<Long, TagValueSample<T, V>> newSamples = putSample(new TagValueSample<>(tag, timestamp, value));

        TimeValue<V> currentTimeValue = mTimeValues.get(tag);
        // An unknown tag starts a new single-sample TimeValue. A known tag returns its own
        // instance when the sample is already there, which keeps the tag map unchanged.
        TimeValue<V> newTimeValue = currentTimeValue != null
                ? currentTimeValue.put(timestamp, value)
                : TimeValue.with(timestamp, value);

        // Returns this only when both the sample map and the tag's TimeValue are unchanged
        // objects.
        return maybeReplaceTimeValue(newSamples, tag, currentTimeValue, newTimeValue);
    }


    /**
     * Creates a new TagTimeValue without the sample(s) for a tag and time instant.
     *
     * @param tag the tag
     * @param timestamp the time instant
     * @return a TagTimeValue instance without any samples for the given tag and time instant
     */
    public TagTimeValue<T, V> remove(T tag, long timestamp) {

        // Removes whatever sample is stored at that timestamp, whichever tag it carries.
        TreeMap<Long, TagValueSample<T, V>> newSamples = removeSample(timestamp);
        TimeValue<V> currentTimeValue = mTimeValues.get(tag);
        TimeValue<V> newTimeValue = currentTimeValue != null ? currentTimeValue.remove(timestamp) : null;
        // An emptied TimeValue becomes null, which removes the tag, so it reads as undefined
        // through of().
        if (newTimeValue != null && newTimeValue.size() == 0) {
            newTimeValue = null;
        }

        return maybeReplaceTimeValue(newSamples, tag, currentTimeValue, newTimeValue);
    }


    /**
     * Creates a new TagTimeValue without samples for a tag.
     *
     * @param tag the tag
     * @return a TagTimeValue instance without any samples for the given tag
     */
    public TagTimeValue<T, V> remove(T tag) {

        TimeValue<V> currentTimeValue = mTimeValues.get(tag);
        // The tag's samples leave the shared samples too, so the tag-independent lookups no
        // longer see them. An absent tag returns this, since null is identical to null.
        TreeMap<Long, TagValueSample<T, V>> newSamples = new TreeMap<>(mSamples);
        newSamples.values().removeIf(sample -> CompareUtils.equals(sample.getTag(), tag));
        return maybeReplaceTimeValue(newSamples.size() < mSamples.size() ? newSamples : mSamples, tag, currentTimeValue, null);
    }


    private TagTimeValue<T, V> maybeReplaceTimeValue(TreeMap<Long, TagValueSample<T, V>> newSamples, Map<T, TimeValue<V>> newTimeValues) {

        if (mSamples == newSamples && mTimeValues == newTimeValues) {
            return this;
        } else {

            return new TagTimeValue<>(newSamples, newTimeValues);
        }
    }


    private TagTimeValue<T, V> maybeReplaceTimeValue(TreeMap<Long, TagValueSample<T, V>> newSamples, T tag, TimeValue<V> oldTimeValue, TimeValue<V> newTimeValue) {

        Map<T, TimeValue<V>> newTimeValues;
        // Identity comparison. Null to null means the tag was absent and stays absent.
        if (oldTimeValue == newTimeValue) {

            // identical objects, so instances are identical
            newTimeValues = mTimeValues;
        } else {

            // will have to create a new map
            newTimeValues = new HashMap<>(mTimeValues);
            // A null newTimeValue removes the tag.
            if (newTimeValue != null) {
                newTimeValues.put(tag, newTimeValue);
            } else {
                newTimeValues.remove(tag);
            }
        }

        return maybeReplaceTimeValue(newSamples, newTimeValues);
    }


    /**
     * @return the number of samples for the tag.
     */
    public int size(T tag) {

        // Zero for an unknown or emptied tag, because of() supplies an undefined TimeValue.
        return of(tag).size();
    }


    /**
     * @param tag the specified tag
     * @return the TimeValue corresponding to the tag, or an undefined TimeValue if there is no
     * such TimeValue
     */
    public TimeValue<V> of(T tag) {

        TimeValue<V> tv = mTimeValues.get(tag);
        // Never returns null, so the per-tag lookups below need no null checks. They still return
        // null when the tag has no matching sample.
        return tv != null ? tv : TimeValue.undefined();
    }


    /**
     * Retrieves the value sample corresponding to the earliest time at which there is a sample, or
     * null if there are no samples.
     *
     * @return the first value sample, or null
     */
    public ValueSample<V> earliest(T tag) {

        return of(tag).earliest();
    }


    /**
     * Retrieves the latest value sample prior to the specified time instant, or null if there is
     * no prior time value sample.
     *
     * @param timestamp the time value instant of interest
     * @return the latest value sample corresponding to a time instant prior to the given value, or
     * null if there is no earlier sample.
     */
    public ValueSample<V> before(T tag, long timestamp) {

        return of(tag).before(timestamp);
    }


    /**
     * Retrieves the value sample corresponding to the nearest time value prior to or equal to the
     * specified time value, or null if there is no such sample.
     *
     * @param timestamp the time value of interest.
     * @return the value ample corresponding to the nearest time value prior to or equal to the
     * specified time value, or null if there is no such sample.
     */
    public ValueSample<V> atOrBefore(T tag, long timestamp) {

        return of(tag).atOrBefore(timestamp);
    }


    /**
     * Retrieves the value sample corresponding to the earliest time value following or equal to the
     * specified time value, or null if there is no such sample.
     *
     * @param timestamp the time value of interest.
     * @return the value sample corresponding to the earliest time value following or equal to the
     * specified time value, or null if there is no such sample.
     */
    public ValueSample<V> atOrAfter(T tag, long timestamp) {

        return of(tag).atOrAfter(timestamp);
    }


    /**
     * Retrieves the value sample corresponding to the earliest time value after the
     * specified time value, or null if there is no such sample.
     *
     * @param timestamp the time value of interest.
     * @return the value sample corresponding to the earliest time value following the
     * specified time value, or null if there is no such sample.
     */
    public ValueSample<V> after(T tag, long timestamp) {

        return of(tag).after(timestamp);
    }


    /**
     * Retrieves the value sample corresponding to the latest time at which there is a sample, or
     * null if there are no samples.
     *
     * @return the latest value sample, or null
     */
    public ValueSample<V> latest(T tag) {

        return of(tag).latest();
    }


    /**
     * Retrieves the value corresponding to the earliest time at which there is a sample, or null
     * if there are no samples.
     *
     * @return the value corresponding to the earliest time at which there is a samples, or null
     */
    public V earliestValue(T tag) {

        return of(tag).earliestValue();
    }


    /**
     * Retrieves the value corresponding to the latest time prior to the specified time value, or
     * null if there is no such value.
     *
     * @param timestamp the time value of interest.
     * @return the value corresponding to the latest time prior to the specified value, or null if
     * there is no such value.
     */
    public V valueBefore(T tag, long timestamp) {

        return of(tag).valueBefore(timestamp);
    }


    /**
     * Retrieves the value corresponding to the nearest time value prior to or equal to the specified
     * time value, or null if there is no such value.
     *
     * @param timestamp the time value of interest.
     * @return the value corresponding to the nearest time value prior to or equal to the specified
     * time value, or null if there is no such value.
     */
    public V valueAtOrBefore(T tag, long timestamp) {

        return of(tag).valueAtOrBefore(timestamp);
    }


    /**
     * Retrieves the value corresponding to a specified time value. If there is no value at the
     * given time, the interpolation algorithm is used to estimate the value.
     *
     * @param timestamp    the time value of interest.
     * @param interpolator non-null interpolation algorithm
     * @return a value corresponding to the given time value, or null.
     */
    public V valueAt(T tag, long timestamp, Interpolator<V> interpolator) {

        return of(tag).valueAt(timestamp, interpolator);
    }


    /**
     * Retrieves the value corresponding to the earliest time value following or equal to
     * a specified time value, or null if there is no such value.
     *
     * @param timestamp the time value of interest.
     * @return the value corresponding to the earliest time value following or equal to a
     * specified time value, or null if there is no such value.
     */
    public V valueAtOrAfter(T tag, long timestamp) {

        return of(tag).valueAtOrAfter(timestamp);
    }


    /**
     * Retrieves the value corresponding to the earliest time after the specified time
     * value, or null if there is no such value.
     *
     * @param timestamp the time value of interest.
     * @return the value corresponding to the earliest time after the specified time value,
     * or null if there is no such value.
     */
    public V valueAfter(T tag, long timestamp) {

        return of(tag).valueAfter(timestamp);
    }


    /**
     * Retrieves the value corresponding to the latest time at which there is a sample, or null
     * if there are no samples.
     *
     * @return the value corresponding to the latest time at which there is a samples, or null
     */
    public V latestValue(T tag) {

        return of(tag).latestValue();
    }


    /**
     * Retrieves the earliest time at which there is a sample, or null if there are no samples.
     *
     * @return the earliest time at which there is a samples, or null
     */
    public Long earliestTime(T tag) {

        return of(tag).earliestTime();
    }


    /**
     * Retrieves the latest time at which there is a sample prior to a specified time, or null
     * if there are no samples prior to specified time.
     *
     * @param timestamp the time of interest
     * @return the latest time at which there is a samples prior to a specified time, or null
     */
    public Long timeBefore(T tag, long timestamp) {

        return of(tag).timeBefore(timestamp);
    }


    /**
     * Retrieves the latest time at which there is a sample at or prior to a specified time, or
     * null if there are no samples at or prior to specified time.
     *
     * @param timestamp the time of interest
     * @return the nearest time prior to or equal to the time of interest at which there is a
     * samples, or null
     */
    public Long timeAtOrBefore(T tag, long timestamp) {

        return of(tag).timeAtOrBefore(timestamp);
    }


    /**
     * Retrieves the earliest time at or after a specified time at which there is a sample, or
     * null if there are no samples at or after specified time.
     *
     * @param timestamp the time of interest
     * @return the nearest time after or equal to the time of interest at which there is a
     * samples, or null
     */
    public Long timeAtOrAfter(T tag, long timestamp) {

        return of(tag).timeAtOrAfter(timestamp);
    }


    /**
     * Retrieves the earliest time at which there is a sample after a specified time, or
     * null if there are no samples after specified time.
     *
     * @param timestamp the time of interest
     * @return the earliest time after the time of interest at which there is a samples, or null
     */
    public Long timeAfter(T tag, long timestamp) {

        return of(tag).timeAfter(timestamp);
    }


    /**
     * Retrieves the latest time at which there is a sample, or null if there are no samples.
     *
     * @return the latest time at which there is a samples, or null
     */
    public Long latestTime(T tag) {

        return of(tag).latestTime();
    }


    @Override
    public TagTimeValue<T, V> merge(TagTimeValue<T, V> other) {

        if (other == null) {
            return this;
        } else {

            TreeMap<Long, TagValueSample<T, V>> mergedSamples = mSamples;
            // With an empty other, the current sample map is kept as is.
            if (!other.mSamples.isEmpty()) {

                mergedSamples = new TreeMap<>(mSamples);
                // The other's samples win at equal timestamps, whatever their tags.
                mergedSamples.putAll(other.mSamples);
                // If nothing actually changed, keep the original map so that an unchanged merge
                // can return this.
                if (mSamples.equals(mergedSamples)) {
                    mergedSamples = mSamples;
                }
            }

            // Per-tag TimeValues are merged separately from the shared sample map.
            Map<T, TimeValue<V>> mergedTimeValues = MergeUtils.mergeMap(mTimeValues, other.mTimeValues);

            return maybeReplaceTimeValue(mergedSamples, mergedTimeValues);
        }
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // The base class compares the shared samples, and the tag map must match as well.
        if (!super.equals(o)) {
            return false;
        }

        TagTimeValue<?, ?> that = (TagTimeValue<?, ?>) o;

        return mTimeValues.equals(that.mTimeValues);
    }


    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + mTimeValues.hashCode();
        return result;
    }


    /**
     * Retrieve a String representation of the values corresponding to the tag.
     *
     * @param tag the tag of the value
     * @return string representation of the TimeValue corresponding to the tag
     */
    public String toString(T tag) {

        // An unknown tag prints as "<undefined>".
        return of(tag).toString();
    }
}
