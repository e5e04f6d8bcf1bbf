package com.lorrirel.datasync.eventbus;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Delivers every event synchronously on the posting thread, to the listeners in the order they
 * subscribed. A listener that throws is logged and does not stop delivery to the others.
 */
public class SimpleEventBus<T> implements EventBus<T> {

    private static final Logger logger = Logger.getLogger(SimpleEventBus.class.getName());

    /**
     * Copy-on-write, because listeners subscribe from constructors while other threads post.
     */
    private final List<EventListener<? super T>> mListeners = new CopyOnWriteArrayList<>();

    public SimpleEventBus() {
    }

    @Override
    public void subscribe(EventListener<? super T> listener) {
        if (listener == null) {
            throw new NullPointerException("listener");
        }
        mListeners.add(listener);
    }

    @Override
    public void onEvent(T event) {
        post(event);
    }

    @Override
    public void post(T event) {
        for (EventListener<? super T> listener : mListeners) {
            try {
                listener.onEvent(event);
            } catch (RuntimeException e) {
                logger.log(Level.SEVERE, "Event listener failed on event: " + event, e);
            }
        }
    }

    @Override
    public void post(Collection<? extends T> events) {
        for (T event : events) {
            post(event);
        }
    }
}
