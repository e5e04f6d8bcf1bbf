/*
 * Immutable diff operation that takes the element at fromIndex and reinserts it at toIndex, both
 * counted after removes and earlier moves.
 */
package com.lorrirel.diff;

public class Move
{
    private final int mFromIndex;
    private final int mToIndex;

    public Move(int fromIndex, int toIndex)
    {
        mFromIndex = fromIndex;
        mToIndex = toIndex;
    }

    public int getFromIndex()
    {
        return mFromIndex;
    }

    public int getToIndex()
    {
        return mToIndex;
    }
}
