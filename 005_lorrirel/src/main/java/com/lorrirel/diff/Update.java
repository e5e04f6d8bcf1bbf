/*
 * Immutable diff operation for an element present in both lists whose value changed; the index is
 * its destination position, and ListDiff.applyTo writes only the new value.
 */
package com.lorrirel.diff;

public class Update<T>
{
    private final int mIndex;
    private final T mOldValue;
    private final T mNewValue;

    public Update(int index, T oldValue, T newValue)
    {
        mIndex = index;
        mOldValue = oldValue;
        mNewValue = newValue;
    }

    public int getIndex()
    {
        return mIndex;
    }

    public T getOldValue()
    {
        return mOldValue;
    }

    public T getNewValue()
    {
        return mNewValue;
    }
}
