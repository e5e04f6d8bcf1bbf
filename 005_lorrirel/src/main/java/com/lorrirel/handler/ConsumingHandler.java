package com.lorrirel.handler;

/**
 * The boolean result decides whether the chain stops at this handler.
 */
public interface ConsumingHandler<E>
{
    /**
     * Handles an event
     * @param event the event
     * @return {@code true} if the event is consumed, {@code false} if not, which will cause the
     * handler-chain to send the event to the next handler (if present).
     */
    boolean handle(E event);
}
