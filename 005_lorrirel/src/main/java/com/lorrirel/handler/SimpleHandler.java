package com.lorrirel.handler;

/**
 * Observes an event without being able to stop the chain.
 */
public interface SimpleHandler<E>
{
    /**
     * Handles an event
     * @param event the event
     */
    void handle(E event);
}
