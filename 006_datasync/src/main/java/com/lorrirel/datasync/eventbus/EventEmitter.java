package com.lorrirel.datasync.eventbus;

/**
 * Read-only side of an event bus. A listener of a supertype may subscribe, so a bus of a general
 * event type can subscribe to an emitter of a narrower one and forward its events.
 */
public interface EventEmitter<T> {
    void subscribe(EventListener<? super T> listener);
}
