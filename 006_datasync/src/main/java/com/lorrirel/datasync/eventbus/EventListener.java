package com.lorrirel.datasync.eventbus;

/**
 * Callback that receives the events of an {@link EventEmitter} it is subscribed to.
 */
public interface EventListener<T> {
    void onEvent(T event);
}
