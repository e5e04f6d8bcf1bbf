package com.lorrirel.value.config;

import io.reactivex.disposables.Disposable;

/**
 * Per-key callback called by SimpleValueHolderConfig when set. latest is a plain value here, not
 * an Optional as in the value stream.
 */
public interface OnValueSubscribed<Key, Val> {
    /**
     * Called when the value is first subscribed to.
     * This method is invoked after the holder data has been updated after
     * subscribing the observable
     *
     * @param d a Disposable to dispose and unsubscribe from the notification event stream
     * @param key the key to the value that was subscribed.
     * @param latest the most recent version of the mapping available at the time when the observable was subscribed.
     */
    void onValueSubscribed(Disposable d, Key key, Val latest);
}
