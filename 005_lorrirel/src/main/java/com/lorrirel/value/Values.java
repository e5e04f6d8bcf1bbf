package com.lorrirel.value;

import com.google.common.base.Optional;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;
import java.util.Map;

/**
 * Observable map of values.
 */
public interface Values<Key, Val> {
    /**
     * Filters the values with the given filter thus creating a delegate Values instance which only
     * provides values accepted by the filter.
     *
     * @param filter a filter that decides whether values provided to the caller should be filtered
     * @return a Value which only provides accepted values
     */
    Values<Key, Val> filtered(ValueFilter<? super Val> filter);

    /**
     * @param filter a filter that decides whether values provided to the caller should be filtered
     * @return the mapping of keys with values to this set of values filtered with the given filter
     */
    Observable<Map<Key, Val>> getMapObservable(ValueFilter<? super Val> filter);

    /**
     * @param filter a filter that decides whether values provided to the caller should be filtered
     * @return the values of this set, filtered by this set's filter, if any
     */
    Observable<List<Val>> getListObservable(ValueFilter<? super Val> filter);

    /**
     * @param filter a filter that decides whether values provided to the caller should be filtered
     * @return any accepted value from this set.
     */
    Observable<Optional<Val>> getAnyObservable(ValueFilter<? super Val> filter);

    /**
     * @return the mapping of keys with values to this set, filtered by this set's filter, if any
     */
    Observable<Map<Key, Val>> getMapObservable();

    /**
     * @return the values of this set, filtered by this set's filter, if any
     */
    Observable<List<Val>> getListObservable();

    /**
     * @return any accepted value from this set.
     */
    Observable<Optional<Val>> getAnyObservable();

    /**
     * @param key the key for which a value is needed
     * @return an Observable which notifies the caller when the value is modified, filtered with this set's filter, if any
     */
    Observable<Optional<Val>> getObservable(Key key);

    /**
     * Returns a single value from this set by its key.
     * Unlike {@link #getObservable(Object)}, this method doesn't provide notifications for value changes
     *
     * @param key an non-null key for which a value is needed
     * @return an Optional instance which represents the value under that key
     */
    Single<Optional<Val>> getValue(Key key);

    /**
     * Returns a single value from this set by its key, or throws an exception if the value wasn't found.
     * Unlike {@link #getObservable(Object)}, this method doesn't provide notifications for value changes
     *
     * @param key an non-null key for which a value is needed
     * @return an Single instance which notifies the caller only once, when the item arrives from the source
     */
    Single<Val> expectValue(Key key);

    /**
     * Returns a single value from this set by its key, or throws an exception if the value wasn't found or if it is of insufficient type.
     * Unlike {@link #getObservable(Object)}, this method doesn't provide notifications for value changes
     *
     * @param key an non-null key for which a value is needed
     * @param valueClass the expected type of the value
     * @return a Single instance which notifies the caller only once, with the value cast to the expected type
     */
    <Sub extends Val> Single<Sub> expectValue(Key key, Class<Sub> valueClass);
}
