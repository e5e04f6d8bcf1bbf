package com.lorrirel.datasync.eventbus;

import java.util.Collection;

/**
 * An emitter that events can be posted to. onEvent and post(T) are the same operation, so a bus
 * can itself be subscribed to another emitter.
 */
public interface EventBus<T> extends EventEmitter<T>, EventListener<T> {

    void post(T event);

    /**
     * Posts the events one after the other, in the collection's order.
     */
    void post(Collection<? extends T> events);
}
