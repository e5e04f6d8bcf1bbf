/*
 * Implements ValueHolderConfig by handing each decoration and subscription hook to an optional
 * strategy object set through the Lombok-generated builder. Any hook left unset falls back to the
 * interface's default behaviour. Unset decorators return the subject unchanged, and unset
 * subscription callbacks do nothing. ValueHolderConfig.config creates this builder with valueClass
 * already filled in.
 */
package com.lorrirel.value.config;

import com.google.common.base.Optional;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Map;

/**
 * Lombok generates a nested class named Builder with one setter per field below; every field may
 * be left unset and stays null.
 */
@lombok.Builder(builderClassName = "Builder")
public class SimpleValueHolderConfig<Key, Val> implements ValueHolderConfig<Key, Val> {
    private final Class<Val> valueClass;
    private final DecorateMap<Key, Val> decorateMap;
    private final DecorateList<Val> decorateList;
    private final DecorateValue<Key, Val> decorateValue;
    private final OnMapSubscribed<Key, Val> onMapSubscribed;
    private final OnListSubscribed<Val> onListSubscribed;
    private final OnValueSubscribed<Key, Val> onValueSubscribed;

    @Override
    public Class<Val> valueClass() {
        return valueClass;
    }

    @Override
    public Observable<Map<Key, Val>> decorateMap(final Observable<Map<Key, Val>> subject) {
        // With no map decorator, the exact same Observable instance is returned, so callers see
        // the undecorated stream.
        return (decorateMap != null) ? decorateMap.decorateMap(subject) : subject;
    }

    @Override
    public Observable<List<Val>> decorateList(final Observable<List<Val>> subject) {
        return (decorateList != null) ? decorateList.decorateList(subject) : subject;
    }

    @Override
    public Observable<Optional<Val>> decorateValue(final Key key, final Observable<Optional<Val>> subject) {
        return (decorateValue != null) ? decorateValue.decorateValue(key, subject) : subject;
    }

    @Override
    public void onMapSubscribed(final Disposable d, final Map<Key, Val> latest) {
        // When no callback was supplied, the notification is dropped silently, as the interface
        // default does.
        if (onMapSubscribed != null) onMapSubscribed.onMapSubscribed(d, latest);
    }

    @Override
    public void onListSubscribed(final Disposable d, final List<Val> latest) {
        if (onListSubscribed != null) onListSubscribed.onListSubscribed(d, latest);
    }

    @Override
    public void onValueSubscribed(final Disposable d, final Key key, final Val latest) {
        if (onValueSubscribed != null) onValueSubscribed.onValueSubscribed(d, key, latest);
    }
}
