package com.lorrirel.value.time;

/**
 * Immutable sample of a value at a time. Equal timestamp and value make equal samples, which the
 * time values rely on to detect unchanged puts and merges.
 *
 * @param <V> the type of the value
 */
public class ValueSample<V> implements IValueSample<V> {

    private final long mTimestamp;
    private final V mValue;

    public ValueSample(long timestamp, V value) {
        mTimestamp = timestamp;
        mValue = value;
    }

    @Override
    public long getTimestamp() {
        return mTimestamp;
    }

    @Override
    public V getValue() {
        return mValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ValueSample<?> that = (ValueSample<?>) o;

        return mTimestamp == that.mTimestamp
                && (mValue != null ? mValue.equals(that.mValue) : that.mValue == null);
    }

    @Override
    public int hashCode() {
        int result = (int) (mTimestamp ^ (mTimestamp >>> 32));
        result = 31 * result + (mValue != null ? mValue.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return mTimestamp + ": " + mValue;
    }
}
