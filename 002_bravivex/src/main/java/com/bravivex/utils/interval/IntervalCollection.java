package com.bravivex.utils.interval;

import java.util.Collection;
import java.util.List;

/**
 * <p>
 * Base interface for {@link Interval} collectors.
 * </p>
 */
public interface IntervalCollection<I extends Interval> {

    /**
     * @return The number of intervals in this instance.
     */
    int count();

    /**
     * @return The list of intervals as they have been collected.
     */
    Collection<I> getAll();

    /**
     * @return The list of intervals sorted by starting time.
     */
    List<I> getAllSorted();

}
