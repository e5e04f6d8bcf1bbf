package com.lorrirel.value.config;

import com.google.common.base.Optional;

import io.reactivex.Observable;

/**
 * This hook receives the key, so a decoration can differ per key whose value stream it wraps.
 */
public interface DecorateValue<Key, Val> {
    /**
     * Decorates an observable for the value assigned to the given key.
     *
     * @param key the key that might or might not be assigned to a value.
     * @param subject the optional value to decorate.
     * @return the decorated subject, which may be the same item as the parameter.
     */
    Observable<Optional<Val>> decorateValue(Key key, Observable<Optional<Val>> subject);
}
