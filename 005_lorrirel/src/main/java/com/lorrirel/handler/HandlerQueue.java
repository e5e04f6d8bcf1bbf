package com.lorrirel.handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Handlers of one priority, in run order. The typed add methods only accept the two handler kinds.
 */
class HandlerQueue<E>
{
    /**
     * Holds the items to iterate, either {@link ConsumingHandler}s or {@link SimpleHandler}s.
     * Never contains other objects.
     */
    private final List<Object> mHandlers = new ArrayList<>();


    public HandlerQueue()
    {
    }


    /**
     * Adds a new Handler in the chain. The item is placed at the beginning of the chain.
     *
     * @param handler handle to be added to the chain
     */
    public void addFirst(SimpleHandler<? super E> handler)
    {
        // Each addFirst goes before earlier ones, so the handler added last runs first.
        mHandlers.add(0, handler);
    }


    /**
     * Adds a new Handler in the chain. The item is placed at the beginning of the chain.
     *
     * @param handler handle to be added to the chain
     */
    public void addFirst(ConsumingHandler<? super E> handler)
    {
        mHandlers.add(0, handler);
    }


    /**
     * Adds a new Handler to the end of the chain.
     *
     * @param handler handle to be added to the chain
     */
    public void addLast(SimpleHandler<? super E> handler)
    {
        mHandlers.add(handler);
    }


    /**
     * Adds a new Handler to the end of the chain.
     *
     * @param handler handle to be added to the chain
     */
    public void addLast(ConsumingHandler<? super E> handler)
    {
        mHandlers.add(handler);
    }


    /**
     * Removes the first instance of the given handler in the handler-chain.
     *
     * @param handler the SimpleHandler or ConsumingHandler to remove
     * @return {@code true} if the handler was found and removed
     */
    public boolean removeFirst(Object handler)
    {
        return mHandlers.remove(handler);
    }


    /**
     * Handles an event and iterates all {@link SimpleHandler} or {@link ConsumingHandler} in the chain.
     * If one {@link ConsumingHandler} consumes the event, the iteration is
     * aborted. {@code true} is being returned if one handler consumed the event or {@code false}
     * if no handler consumed the event.
     *
     * @param event event to be consumed or handled
     * @return {@code true} if the event has been consumed or {@code false} if no handler returned
     *  with {@code true}
     */
    @SuppressWarnings({"WeakerAccess", "unchecked"})
    public boolean handle(E event)
    {
        // Iterating a snapshot lets handlers add or remove handlers while an event runs; such
        // changes apply from the next event.
        ArrayList<Object> handlers = new ArrayList<>(mHandlers);
        for (Object hO : handlers)
        {
            // An object implementing both interfaces is treated as a SimpleHandler and can never
            // consume.
            if (hO instanceof SimpleHandler)
            {
                SimpleHandler h = (SimpleHandler) hO;
                h.handle(event);
            }
            else
            {
                // Anything that is not a SimpleHandler is cast here, relying on the typed add
                // methods.
                ConsumingHandler h = (ConsumingHandler) hO;
                if (h.handle(event))
                    return true;
            }
        }

        return false;
    }
}
