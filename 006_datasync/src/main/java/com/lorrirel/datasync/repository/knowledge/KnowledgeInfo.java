/*
 * Immutable wrapper around a DiscreteRangeSet of record numbers whose set operations each return a
 * KnowledgeInfo. Every result passes through with, which turns an empty set into the shared NONE,
 * so an empty add, intersection or difference yields the same object as none().
 */
package com.lorrirel.datasync.repository.knowledge;

import com.lorrirel.datasync.util.DiscreteRangeSet;

/**
 * The record numbers known of one creating peer at one quality.
 */
public final class KnowledgeInfo {

    private static final KnowledgeInfo NONE = new KnowledgeInfo(DiscreteRangeSet.empty());

    private final DiscreteRangeSet mRecordNumbers;

    private KnowledgeInfo(DiscreteRangeSet recordNumbers) {
        mRecordNumbers = recordNumbers;
    }

    public static KnowledgeInfo none() {
        return NONE;
    }

    public static KnowledgeInfo with(DiscreteRangeSet recordNumbers) {
        return recordNumbers.isEmpty() ? NONE : new KnowledgeInfo(recordNumbers);
    }

    public DiscreteRangeSet getRecordNumbers() {
        return mRecordNumbers;
    }

    public boolean isEmpty() {
        return mRecordNumbers.isEmpty();
    }

    public boolean contains(long recordNumber) {
        return mRecordNumbers.contains(recordNumber);
    }

    /**
     * Union of both number sets; for example {1,2,3} added to {5} holds 1, 2, 3 and 5.
     */
    public KnowledgeInfo add(KnowledgeInfo other) {
        return with(mRecordNumbers.add(other.mRecordNumbers));
    }

    public KnowledgeInfo intersection(KnowledgeInfo other) {
        return with(mRecordNumbers.intersection(other.mRecordNumbers));
    }

    /**
     * Keeps the numbers here that other lacks; {1..5} minus {2,3} leaves 1, 4 and 5.
     */
    public KnowledgeInfo difference(KnowledgeInfo other) {
        return with(mRecordNumbers.difference(other.mRecordNumbers));
    }

    /**
     * Equal when the range sets are equal, so two infos built separately from the same numbers
     * compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return mRecordNumbers.equals(((KnowledgeInfo) o).mRecordNumbers);
    }

    @Override
    public int hashCode() {
        return mRecordNumbers.hashCode();
    }

    @Override
    public String toString() {
        return mRecordNumbers.toString();
    }
}
