package com.lorrirel.value.tag;

import com.lorrirel.value.utils.Mergable;
import com.lorrirel.value.utils.MergeUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Container holding a single merged value of type V (the actual values) and a map of tags (type T)
 * to values with the same type V.
 * <p/>
 * Supports merging instances of this class, resulting in a new instance containing all values from
 * both instances.
 * In case of merge conflicts, where both TagValues have a mapping for the same tag, the respective
 * value instances provide merging of their values.
 * The merged value is kept irrespective of tags and is built by merging the values put into this
 * instance.
 * If no tags exist, then the merged value is undefined.
 *
 *
 * @param <T> the type of the tags
 * @param <V> of value, which must support merging by implementing Mergable<V>,
 */
public class TagValue<T, V extends Mergable<V>> implements Mergable<TagValue<T, V>> {

    /**
     * Null only in an undefined instance. Otherwise it is the fold of every value put or merged
     * in, and it does not depend on which tag values remain.
     */
    private final V mMergedValue;
    /**
     * Never modified in place, because it may be an immutable empty or singleton map shared
     * between instances. Every change copies it first.
     */
    private final Map<T, V> mTaggedValues;


    /**
     * Constructs a TagValue from a given values Map.
     * <p/>
     * Care must be taken to ensure that all contained values have the same type.
     *
     * @param mergedValue  the principal value
     * @param taggedValues a non-null map of tag-to-value mappings
     */
    protected TagValue(V mergedValue, Map<T, V> taggedValues) {
        mMergedValue = mergedValue;
        if (taggedValues == null) {
            throw new IllegalArgumentException("values must not be null");
        }
        // The map is stored by reference without copying, so the caller must not modify it
        // afterwards.
        mTaggedValues = taggedValues;
    }


    /**
     * Creates an instance with no tags and hence no values, i.e. undefined.
     * @return an undefined TagValue
     */
    public static<T, V extends Mergable<V>> TagValue<T,V> undefined() {

        Map<T,V> taggedValues = Collections.emptyMap();
        // A null merged value marks the undefined state that get() reports.
        return new TagValue<T, V>(null, taggedValues);
    }


    /**
     * Creates an instance with one tag value.
     *
     * @param tag the first and only tag
     * @param value the value for the tag,
     * @return a TagValue instance with one tag
     */
    public static<T, V extends Mergable<V>> TagValue<T, V> with(T tag, V value) {

        Map<T, V> values = Collections.singletonMap(tag, value);
        // With one tag, the merged value is simply that tag's value.
        return new TagValue<T, V>(value, values);
    }


    /**
     * Creates a new TagValue extending the current instance with another value.
     * <p/>
     * If <tt>this</tt> TagValue already has a entry for the provided tag, but with a
     * different value, then a new TagValue with all tags of this instance but the
     * new tag-value mapping will be returned.
     * <p/>
     * If there is no tag-value mapping for the tag in <tt>this</tt> instance, then
     * a new TagValue with all tags of this instance and the new one will be returned
     *
     * @param tag the tag for the new value
     * @param value the new vaue
     *
     * @return  a TagValue consisting of all tag-value mappings of this instance and
     *          the mapping from the specified tag to the provided value
     */
    public TagValue<T,V> put(T tag, V value) {

        // The new value is folded into the merged value even when it replaces an existing tag
        // value, so the replaced value still contributes to get().
        V mergedValue = MergeUtils.mergeValue(mMergedValue, value);
        V currentTaggedValue = mTaggedValues.get(tag);

        return maybeReplaceValue(mergedValue, tag, currentTaggedValue, value);
    }


    /**
     * Returns this only when both parts are the very same objects as before, so an update that
     * changes nothing keeps instance identity.
     */
    private TagValue<T,V> maybeReplaceValues(V newMergedValue, Map<T,V> newValues) {

        if (mMergedValue == newMergedValue && mTaggedValues == newValues) {
            return this;
        } else {

            return new TagValue<>(newMergedValue, newValues);
        }
    }


    private TagValue<T, V> maybeReplaceValue(V newMergedValue, T tag, V oldTaggedValue, V newTaggedValue) {

        Map<T, V> newValues;
        // This compares identity, not equals. An equal but distinct value still copies the map and
        // yields a new instance.
        if (oldTaggedValue == newTaggedValue) {

            // identical objects, so instances are identical
            newValues = mTaggedValues;
        } else {

            // will have to create a new map
            newValues = new HashMap<>(mTaggedValues);
            newValues.put(tag, newTaggedValue);
        }

        return maybeReplaceValues(newMergedValue, newValues);
    }


    /**
     * @return the set of all tags in this instance
     */
    public Set<T> getTags() {

        // The returned set is a view of the internal map.
        return mTaggedValues.keySet();
    }


    /**
     * @return the number of tags in this instance
     */
    public int size() {

        return mTaggedValues.size();
    }

    /**
     * @return the principal single value, or null in case of an undefined instance
     */
    public V get() {

        return mMergedValue;
    }


    /**
     * Retrieve the value of this instance corresponding to the given tag.
     *
     * @param tag the tag of the value
     * @return the value corresponding to the tag, or null if there is no such tag.
     */
    public V get(T tag) {

        return mTaggedValues.get(tag);
    }


    @Override
    public TagValue<T, V> merge(TagValue<T, V> other) {

        // Merging with null is a no-op that keeps identity.
        if (other == null) {
            return this;
        } else {

            V mergedValue = MergeUtils.mergeValue(mMergedValue, other.mMergedValue);

            Map<T, V> mergedTaggedValues = MergeUtils.mergeMap(mTaggedValues, other.mTaggedValues);

            return maybeReplaceValues(mergedValue, mergedTaggedValues);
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

        TagValue<?, ?> that = (TagValue<?, ?>) o;

        if (mMergedValue != null ? !mMergedValue.equals(that.mMergedValue) : that.mMergedValue != null) {
            return false;
        }
        return mTaggedValues.equals(that.mTaggedValues);
    }


    @Override
    public int hashCode() {
        int result = mMergedValue != null ? mMergedValue.hashCode() : 0;
        result = 31 * result + mTaggedValues.hashCode();
        return result;
    }


    /**
     * Retrieve a String representation of the value corresponding to the tag.
     *
     * @param tag the tag of the value
     * @return string representation of value corresponding to the tag, or "&lt;null&gt;" if
     *                  there is no such tag, or its value is null.
     */
    public String toString(T tag) {

        V v = get(tag);
        return v != null ? v.toString() : "<null>";
    }
    
    
    @Override
    public String toString() {

        // Shows only the merged value, not the individual tags.
        return mMergedValue != null ? mMergedValue.toString() : "<null>";
    }
}
