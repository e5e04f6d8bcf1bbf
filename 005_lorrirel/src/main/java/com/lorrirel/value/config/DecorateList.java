package com.lorrirel.value.config;

import io.reactivex.Observable;

import java.util.List;

/**
 * Single hook that SimpleValueHolderConfig calls for decorateList when one is set.
 */
public interface DecorateList<Val> {
    /**
     * Decorates an observable list of values.
     *
     * @param subject the list to decorate.
     * @return the decorated subject, which may be the same item as the parameter.
     */
    Observable<List<Val>> decorateList(Observable<List<Val>> subject);
}
