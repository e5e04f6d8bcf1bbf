package com.lorrirel.value.time;

/**
 * Immutable sample of a value at a time, carrying the tag it was put with. The tag takes part in
 * equals and hashCode.
 *
 * @param <T> the type of the tag
 * @param <V> the type of the value
 */
public class TagValueSample<T, V> extends ValueSample<V> {

    private final T mTag;

    public TagValueSample(T tag, long timestamp, V value) {
        super(timestamp, value);
        mTag = tag;
    }

    public T getTag() {
        return mTag;
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }

        TagValueSample<?, ?> that = (TagValueSample<?, ?>) o;

        return mTag != null ? mTag.equals(that.mTag) : that.mTag == null;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (mTag != null ? mTag.hashCode() : 0);
    }

    @Override
    public String toString() {
        return mTag + "@" + super.toString();
    }
}
