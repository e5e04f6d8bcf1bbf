package com.lorrirel.value.config;

import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * SimpleValueHolderConfig calls this callback only when it is set. The Disposable lets it end the
 * subscription itself.
 */
public interface OnListSubscribed<Val> {
    /**
     * Called when the list is first subscribed to.
     * This method is invoked after the holder data has been updated after
     * subscribing the observable
     *
     * @param d a Disposable to dispose and unsubscribe from the notification event stream
     * @param latest the most recent version of the list available at the time of subscribe
     */
    void onListSubscribed(Disposable d, List<Val> latest);
}
