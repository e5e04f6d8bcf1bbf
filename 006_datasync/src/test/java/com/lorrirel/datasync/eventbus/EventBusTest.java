/*
 * Checks that a NonBlockingEventBus hands events to a SimpleEventBus chained onto it in posting
 * order, without making the poster wait. It also checks that events queued before shutdown are
 * still delivered and events posted after it are dropped.
 */
package com.lorrirel.datasync.eventbus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import static org.junit.Assert.*;

public class EventBusTest {

    /**
     * A one-thread bus delivers in posting order, also through a bus subscribed to it; after
     * shutdown queued events still arrive and later ones are dropped.
     */
    @Test
    public void nonBlockingBusKeepsOrderAndDropsAfterShutdown() throws Exception {
        NonBlockingEventBus<Integer> bus = new NonBlockingEventBus<>(1);
        SimpleEventBus<Number> forward = new SimpleEventBus<>();
        bus.subscribe(forward);

        final List<Number> received = Collections.synchronizedList(new ArrayList<Number>());
        final CountDownLatch firstDelivered = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        // The listener holds delivery of event 0 until release, so events 1 to 52 pile up in the
        // queue behind it.
        forward.subscribe(new EventListener<Number>() {
            @Override
            public void onEvent(Number event) {
                firstDelivered.countDown();
                try {
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                received.add(event);
            }
        });

        bus.onEvent(0);
        // The poster is not blocked while the listener waits.
        assertTrue(firstDelivered.await(5, TimeUnit.SECONDS));
        for (int i = 1; i < 50; i++) {
            bus.post(i);
        }
        // The three list elements arrive as separate events 50, 51 and 52.
        bus.post(Arrays.asList(50, 51, 52));
        bus.shutdown();
        // Posted after shutdown, so 99 must never arrive.
        bus.post(99);
        release.countDown();

        List<Integer> expected = new ArrayList<>();
        for (int i = 0; i <= 52; i++) {
            expected.add(i);
        }
        // Waits up to 5 s for all 53 events, then 50 ms more so a late 99 would show up in the
        // list.
        long deadline = System.currentTimeMillis() + 5000;
        while (received.size() < expected.size() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        Thread.sleep(50);
        assertEquals(expected, new ArrayList<>(received));
    }
}
