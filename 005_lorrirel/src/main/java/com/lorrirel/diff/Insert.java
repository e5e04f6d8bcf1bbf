/*
 * Immutable diff operation inserting a value at a destination index, applied after removes, moves
 * and earlier inserts.
 */
package com.lorrirel.diff;

public class Insert<T>
{
    private final int mIndex;
    private final T mValue;


    public Insert(int index, T value)
    {
        mIndex = index;
        mValue = value;
    }

    public int getIndex()
    {
        return mIndex;
    }

    public T getValue()
    {
        return mValue;
    }
}
