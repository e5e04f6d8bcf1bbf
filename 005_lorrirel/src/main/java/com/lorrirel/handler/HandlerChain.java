package com.lorrirel.handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * A handler chain (uses chain of responsibility pattern).
 *
 * <p>This class is not synchronized; concurrent add/remove/handle operations on the same
 * handler-chain require external synchronization.
 *
 * @param <E> type of events that can be consumed or to be handled
 */
public class HandlerChain<E> implements ConsumingHandler<E>, HandlerRegistry<E>
{
    /**
     * Priority constant for first item within the chain.
     */
    public static final int PRIORITY_FIRST = Integer.MIN_VALUE;

    /**
     * Priority constant for high priority handlers.
     */
    public static final int PRIORITY_HIGH = -10000;

    /**
     * Priority constant for normal priority.
     */
    public static final int PRIORITY_NORMAL = 0;

    /**
     * Priority constant for low priority.
     */
    public static final int PRIORITY_LOW = 10000;

    /**
     * Priority constant for last item within the chain.
     */
    public static final int PRIORITY_LAST = Integer.MAX_VALUE;


    /**
     * Used to JUST keep the priorities sorted.
     */
    private final TreeSet<Integer> mPriorities = new TreeSet<>();


    /**
     * The priority queues. We do not preserve any order apart by the priority (hence one queue each)
     */
    private final Map<Integer, HandlerQueue<E>> mQueues = new HashMap<>();


    /**
     * Adds a new handler before the other handlers of the same priority group
     *
     * @param priority the priority (e.g., {@link #PRIORITY_NORMAL}, {@link #PRIORITY_LOW},
     *                 {@link #PRIORITY_HIGH} or custom priorities
     * @param handler the handler to add
     *
     * @see #add(int, boolean, SimpleHandler)
     */
    public void addFirst(int priority, SimpleHandler<? super E> handler)
    {
        // enqueue is false, so the handler runs before the existing handlers of this priority.
        add(priority, false, handler);
    }


    /**
     * Adds a new handler before the other handlers of the same priority group
     *
     * @param priority the priority (e.g., {@link #PRIORITY_NORMAL}, {@link #PRIORITY_LOW},
     *                 {@link #PRIORITY_HIGH} or custom priorities
     * @param handler the handler to add
     *
     * @see #add(int, boolean, ConsumingHandler)
     */
    public void addFirst(int priority, ConsumingHandler<? super E> handler)
    {
        // Same placement as the SimpleHandler overload; only the handler type differs.
        add(priority, false, handler);
    }


    /**
     * Adds a new handler after the other handlers of the same priority group
     *
     * @param priority the priority (e.g., {@link #PRIORITY_NORMAL}, {@link #PRIORITY_LOW},
     *                 {@link #PRIORITY_HIGH} or custom priorities
     * @param handler the handler to add
     *
     * @see #add(int, boolean, SimpleHandler)
     */
    public void addLast(int priority, SimpleHandler<? super E> handler)
    {
        // enqueue is true, so handlers of equal priority run in the order they were added.
        add(priority, true, handler);
    }


    /**
     * Adds a new handler after the other handlers of the same priority group
     *
     * @param priority the priority (e.g., {@link #PRIORITY_NORMAL}, {@link #PRIORITY_LOW},
     *                 {@link #PRIORITY_HIGH} or custom priorities
     * @param handler the handler to add
     *
     * @see #add(int, boolean, ConsumingHandler)
     */
    public void addLast(int priority, ConsumingHandler<? super E> handler)
    {
        add(priority, true, handler);
    }


    /**
     * Adds a new handler in the chain. If there are other handlers with the same priority, the new
     * one is placed after or before them, depending on {@code enqueue}.
     *
     * <p>This method is not thread-safe
     *
     * @param priority priority for the handler (see constants {@link #PRIORITY_FIRST},
     *                 {@link #PRIORITY_HIGH}, {@link #PRIORITY_NORMAL}, {@link #PRIORITY_LAST} or custom priorities)
     * @param enqueue if {@code true} the handler will be enqueued at the end of the handlers with the same priority,
     *                otherwise at the beginning of those
     * @param handler handle to be added to the chain
     */
    @Override
    public void add(int priority, boolean enqueue, SimpleHandler<? super E> handler)
    {
        // Priorities are not validated; any int forms a group, including the MIN_VALUE and
        // MAX_VALUE constants.
        HandlerQueue<E> queue = ensureQueue(priority);
        if (enqueue)
            queue.addLast(handler);
        else
            queue.addFirst(handler);
    }


    /**
     * Adds a new handler in the chain. If there are other handlers with the same priority, the new
     * one is placed after or before them, depending on {@code enqueue}.
     *
     * <p>This method is not thread-safe
     *
     * @param priority priority for the handler (see constants {@link #PRIORITY_FIRST},
     *                 {@link #PRIORITY_HIGH}, {@link #PRIORITY_NORMAL}, {@link #PRIORITY_LAST} or custom priorities)
     * @param enqueue if {@code true} the handler will be enqueued at the end of the handlers with the same priority,
     *                otherwise at the beginning of those
     * @param handler handle to be added to the chain
     */
    @Override
    public void add(int priority, boolean enqueue, ConsumingHandler<? super E> handler)
    {
        HandlerQueue<E> queue = ensureQueue(priority);
        if (enqueue)
            queue.addLast(handler);
        else
            queue.addFirst(handler);
    }


    /**
     * Removes the first instance of the given handler in the handler-chain.
     *
     * <p>This method is not thread-safe
     *
     * @param handler the SimpleHandler or ConsumingHandler to remove
     */
    @Override
    public void remove(Object handler)
    {
        // The search goes through groups in ascending priority and stops after the first match, so
        // a handler added twice stays registered once. Matching uses equals, as List.remove does.
        ArrayList<Integer> prios = new ArrayList<>(mPriorities);

        for (int prio : prios)
        {
            HandlerQueue<E> bucket = mQueues.get(prio);
            if (bucket != null)
            {
                // An emptied queue is kept, so its priority stays in both the set and the map.
                if (bucket.removeFirst(handler))
                    return;
            }
        }
    }


    /**
     * Creates the group on first use and records its priority in both the map and the sorted set.
     * Nothing here removes either, so the two stay in step.
     */
    private HandlerQueue<E> ensureQueue(int priority)
    {
        HandlerQueue<E> queue = mQueues.get(priority);
        if (queue == null)
        {
            queue = new HandlerQueue<>();
            mQueues.put(priority, queue);
            mPriorities.add(priority);
        }

        return queue;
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
    @Override
    public boolean handle(E event)
    {
        // Iterating a copy lets a handler add a handler with a new priority during handling
        // without a ConcurrentModificationException from the TreeSet. Such a new group is only
        // reached on the next event.
        ArrayList<Integer> prios = new ArrayList<>(mPriorities);

        // TreeSet yields ascending order, so lower values run first: PRIORITY_FIRST before
        // PRIORITY_HIGH (-10000), PRIORITY_NORMAL (0) and PRIORITY_LOW (10000).
        for (int prio : prios)
        {
            HandlerQueue<E> bucket = mQueues.get(prio);
            if (bucket != null)
            {
                // The first consuming handler ends the whole chain, not only its own group.
                if (bucket.handle(event))
                    return true;
            }
        }

        // Also reached for an empty chain, and whenever only SimpleHandlers ran.
        return false;
    }
}
