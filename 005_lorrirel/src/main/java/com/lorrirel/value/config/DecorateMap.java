package com.lorrirel.value.config;

import io.reactivex.Observable;

import java.util.Map;

/**
 * Single hook that SimpleValueHolderConfig calls for decorateMap when one is set.
 */
public interface DecorateMap<Key, Val> {
    /**
     * Decorates an observable mapping of keys to values.
     *
     * @param subject the map to decorate.
     * @return the decorated subject, which may be the same item as the parameter.
     */
    Observable<Map<Key, Val>> decorateMap(Observable<Map<Key, Val>> subject);
}
