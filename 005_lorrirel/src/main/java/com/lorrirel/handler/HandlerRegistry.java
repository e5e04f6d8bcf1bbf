package com.lorrirel.handler;

/**
 * Registration side of a handler chain. Priorities are plain ints; in HandlerChain lower values
 * are handled first, and each distinct value forms its own group. Within a group, addFirst places
 * the handler before the existing ones and addLast after them, so a handler's position depends on
 * the order of calls. Both handler kinds may be mixed in one group: a SimpleHandler only observes,
 * while a ConsumingHandler returning true stops every later handler. remove takes Object so either
 * kind can be passed. It removes a single occurrence only, so a handler added twice must be
 * removed twice.
 */
public interface HandlerRegistry<E>
{
    /**
     * Adds a new handler before the other handlers of the same priority group
     *
     * @param priority the priority (e.g., {@link HandlerChain#PRIORITY_NORMAL}, {@link HandlerChain#PRIORITY_LOW},
     *                 {@link HandlerChain#PRIORITY_HIGH} or custom priorities
     * @param handler the handler to add
     *
     * @see #add(int, boolean, SimpleHandler)
     */
    void addFirst(int priority, SimpleHandler<? super E> handler);


    /**
     * Adds a new handler before the other handlers of the same priority group
     *
     * @param priority the priority (e.g., {@link HandlerChain#PRIORITY_NORMAL}, {@link HandlerChain#PRIORITY_LOW},
     *                 {@link HandlerChain#PRIORITY_HIGH} or custom priorities
     * @param handler the handler to add
     *
     * @see #add(int, boolean, ConsumingHandler)
     */
    void addFirst(int priority, ConsumingHandler<? super E> handler);


    /**
     * Adds a new handler after the other handlers of the same priority group
     *
     * @param priority the priority (e.g., {@link HandlerChain#PRIORITY_NORMAL}, {@link HandlerChain#PRIORITY_LOW},
     *                 {@link HandlerChain#PRIORITY_HIGH} or custom priorities
     * @param handler the handler to add
     *
     * @see #add(int, boolean, SimpleHandler)
     */
    void addLast(int priority, SimpleHandler<? super E> handler);


    /**
     * Adds a new handler after the other handlers of the same priority group
     *
     * @param priority the priority (e.g., {@link HandlerChain#PRIORITY_NORMAL}, {@link HandlerChain#PRIORITY_LOW},
     *                 {@link HandlerChain#PRIORITY_HIGH} or custom priorities
     * @param handler the handler to add
     *
     * @see #add(int, boolean, ConsumingHandler)
     */
    void addLast(int priority, ConsumingHandler<? super E> handler);


    /**
     * Adds a new handler in the chain. If there are other handlers with the same priority, the new
     * one is placed after or before them, depending on {@code enqueue}.
     *
     * @param priority priority for the handler (see constants {@link HandlerChain#PRIORITY_FIRST},
     *                 {@link HandlerChain#PRIORITY_HIGH}, {@link HandlerChain#PRIORITY_NORMAL}, {@link HandlerChain#PRIORITY_LAST} or custom priorities)
     * @param enqueue if {@code true} the handler will be enqueued at the end of the handlers with the same priority,
     *                otherwise at the beginning of those
     * @param handler handle to be added to the chain
     */
    void add(int priority, boolean enqueue, ConsumingHandler<? super E> handler);


    /**
     * Adds a new handler in the chain. If there are other handlers with the same priority, the new
     * one is placed after or before them, depending on {@code enqueue}.
     *
     * @param priority priority for the handler (see constants {@link HandlerChain#PRIORITY_FIRST},
     *                 {@link HandlerChain#PRIORITY_HIGH}, {@link HandlerChain#PRIORITY_NORMAL}, {@link HandlerChain#PRIORITY_LAST} or custom priorities)
     * @param enqueue if {@code true} the handler will be enqueued at the end of the handlers with the same priority,
     *                otherwise at the beginning of those
     * @param handler handle to be added to the chain
     */
    void add(int priority, boolean enqueue, SimpleHandler<? super E> handler);


    /**
     * Removes the first instance of the given handler in the handler-chain.
     *
     * @param handler the SimpleHandler or ConsumingHandler to remove
     */
    void remove(Object handler);
}
