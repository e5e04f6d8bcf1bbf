package com.lorrirel.value.config;

import com.google.common.base.Optional;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Map;

/**
 * Implementations of this interface can be used to configure behavior of {@link com.lorrirel.value.ValueHolder}
 * instances.
 */
public interface ValueHolderConfig<Key, Val> {
    /**
     * keyClass only fixes the Key type for inference; its value is never used. The returned
     * builder already has valueClass set, and every hook is optional.
     */
    static <Key, T> SimpleValueHolderConfig.Builder<Key, T> config(Class<Key> keyClass, Class<T> valueClass) {
        return SimpleValueHolderConfig.<Key, T>builder()
                .valueClass(valueClass);
    }

    /**
     * This is the only method without a default, so every implementation must supply the value
     * class.
     */
    Class<Val> valueClass();
    /**
     * Decorates an observable mapping of keys to values.
     *
     * @param subject the map to decorate.
     * @return the decorated subject, which may be the same item as the parameter.
     */
    default Observable<Map<Key, Val>> decorateMap(Observable<Map<Key, Val>> subject) {
        // By default the subject passes through unchanged, so overriding is optional.
        return subject;
    }

    /**
     * Decorates an observable list of values.
     *
     * @param subject the list to decorate.
     * @return the decorated subject, which may be the same item as the parameter.
     */
    default Observable<List<Val>> decorateList(Observable<List<Val>> subject) {
        // By default the subject passes through unchanged, so overriding is optional.
        return subject;
    }

    /**
     * Decorates an observable for the value assigned to the given key.
     *
     * @param key the key that might or might not be assigned to a value.
     * @param subject the optional value to decorate.
     * @return the decorated subject, which may be the same item as the parameter.
     */
    default Observable<Optional<Val>> decorateValue(Key key, Observable<Optional<Val>> subject) {
        // By default the subject passes through unchanged, so overriding is optional.
        return subject;
    }

    /**
     * Called when the map is first subscribed to.
     * This method is invoked after the holder data has been updated after
     * subscribing the observable
     *
     * @param d a Disposable to dispose and unsubscribe from the notification event stream
     * @param latest the most recent version of the mapping available at the time of subscribe
     */
    default void onMapSubscribed(Disposable d, Map<Key, Val> latest) {
        // no-op by default
    }

    /**
     * Called when the list is first subscribed to.
     * This method is invoked after the holder data has been updated after
     * subscribing the observable
     *
     * @param d a Disposable to dispose and unsubscribe from the notification event stream
     * @param latest the most recent version of the list available at the time of subscribe
     */
    default void onListSubscribed(Disposable d, List<Val> latest) {
        // no-op by default
    }

    /**
     * Called when the value is first subscribed to.
     * This method is invoked after the holder data has been updated after
     * subscribing the observable
     *
     * @param d a Disposable to dispose and unsubscribe from the notification event stream
     * @param key the key to the value that was subscribed.
     * @param latest the most recent version of the mapping available at the time when the observable was subscribed.
     */
    default void onValueSubscribed(Disposable d, Key key, Val latest) {
        // no-op by default
    }
}
