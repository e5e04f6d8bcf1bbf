package com.lorrirel.datasync.eventbus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Posting only queues the event; worker threads deliver it to the listeners. With one thread the
 * events arrive in the order they were posted. After shutdown() events already queued are still
 * delivered, and events posted later are dropped. Subscribing and delivery are those of the
 * SimpleEventBus.
 */
public class NonBlockingEventBus<T> extends SimpleEventBus<T> {

    private static final AtomicInteger sBusCount = new AtomicInteger();

    private final ExecutorService mExecutor;

    /**
     * @param numThreads the number of threads delivering events; 1 keeps the posting order.
     */
    public NonBlockingEventBus(int numThreads) {
        final String namePrefix = "NonBlockingEventBus-" + sBusCount.incrementAndGet() + "-";
        mExecutor = Executors.newFixedThreadPool(numThreads, new ThreadFactory() {
            private final AtomicInteger mThreadCount = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                // Daemon threads, so a bus that is never shut down does not keep the JVM alive.
                Thread t = new Thread(r, namePrefix + mThreadCount.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
    }

    @Override
    public void post(final T event) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                NonBlockingEventBus.super.post(event);
            }
        });
    }

    /**
     * The events are delivered by one task, so they keep their order even with several threads.
     */
    @Override
    public void post(Collection<? extends T> events) {
        final List<T> copy = new ArrayList<>(events);
        enqueue(new Runnable() {
            @Override
            public void run() {
                for (T event : copy) {
                    NonBlockingEventBus.super.post(event);
                }
            }
        });
    }

    public void shutdown() {
        mExecutor.shutdown();
    }

    private void enqueue(Runnable task) {
        try {
            mExecutor.execute(task);
        } catch (RejectedExecutionException e) {
            // shut down: the event is dropped
        }
    }
}
