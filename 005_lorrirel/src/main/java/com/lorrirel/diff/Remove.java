/*
 * Immutable diff operation removing the element at an index, counted after earlier removes.
 */
package com.lorrirel.diff;

public class Remove
{
    private final int mIndex;

    public Remove(int index)
    {
        mIndex = index;
    }

    public int getIndex()
    {
        return mIndex;
    }
}
