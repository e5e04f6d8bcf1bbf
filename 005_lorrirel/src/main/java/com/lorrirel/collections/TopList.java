package com.lorrirel.collections;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Collection for N top ranked elements.
 * <p>
 * Elements are allowed to be clustered, but the call will checked against mFilter to block maybeAdd values.
 *
 * @param <T> element to insert
 */
public class TopList<T> implements Iterable<T>
{
// fields
    private ArrayList<T> mElements;
    private final int mMaxSize;
    private final Filter<T> mFilter;
    private final Comparator<T> mComparator;
    private final Clusterer<T> mClusterer;


    public interface Filter<T> {
        boolean accept(T e);
    }
/**
 * tests whether two elements belong to the same cluster
 * @param <T>
 */
    public interface Clusterer<T> {
        boolean clustered(T e1, T e2);
    }


    /**
     * Capacity leaves room for the one extra element that maybeAdd holds before trimming back to
     * maxSize.
     */
    public TopList(int maxSize, Filter<T> filter, Comparator<T> comparator, Clusterer<T> clusterer) {
        mMaxSize = maxSize;
        mElements = new ArrayList<T>(maxSize+1);
        mFilter = filter;
        mComparator = comparator;
        mClusterer = clusterer;

    }


    public int size () {
        return mElements.size();
    }

    /**
     * Keeps elements in comparator order and at most one per cluster, namely the one ranked first.
     */
    public void maybeAdd(T element) {
        if (! mFilter.accept(element)) {
            return;
        }

        // if element shall be added is added to mElement while searching for its insertion point
        // count the number of elements to avoid evaluation mElements.size() twice
        int oldNum = mElements.size();
        int insertedAt = -1;
        for (int i=0; i<oldNum; ++i) {
            T old = mElements.get(i);
            // A tie goes in ahead of existing equal elements.
            if (mComparator.compare(element, old) <= 0) { // element ranks before or equal to old
                mElements.add(i, element);
                insertedAt = i;
                break;
            }
            // A clustered element ranked before this one blocks it.
            if (mClusterer.clustered(element, old)) {
                return;
            }
        }

        if ( insertedAt >= 0 ) {
            // check whether the newly added element allows to remove lower elements
            for (int i=insertedAt+1, num=oldNum+1; i<num; ++i) {
                T other = mElements.get(i);
                if (mClusterer.clustered(element, other)) {
                    mElements.remove(i);
                    --i; --num;
                }
            }
        }

        // append at the end if there is room, or shrink mElements to size mMaxSize
        int newNum = mElements.size();
        // An element ranked after all others is appended only while the list is not full.
        if ( insertedAt < 0 && oldNum < mMaxSize) {
            mElements.add(element);
        } else if ( insertedAt >= 0 && newNum > mMaxSize ) {
            // Only one element was added, so removing the one at mMaxSize restores the limit.
            mElements.remove(mMaxSize);
        }
    }


    // returns null if there is no element
    public T get(int index) {
        // The bound is mMaxSize, not the current size; slots not yet filled return null.
        if (index < 0 || index >= mMaxSize) {
            throw new IndexOutOfBoundsException("index has to be between 0 and num-1");
        }
        return (index < mElements.size()) ? mElements.get(index) : null;
    }


    public T[] toArray(T[] arr) {
        return mElements.toArray(arr);
    }

    @Override
    public Iterator<T> iterator() {
        return mElements.iterator();
    }

}
