/*
 * Checks that HandlerChain runs handlers by priority and then by position within a priority. A
 * ConsumingHandler that returns true stops the chain, and handle reports whether the event was
 * consumed.
 */
package com.lorrirel.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class HandlerChainTest {

    @Test
    public void handlesByPriorityUntilConsumed() {
        List<String> log = new ArrayList<>();
        HandlerChain<String> chain = new HandlerChain<>();
        SimpleHandler<String> low = e -> { log.add("low:" + e); };
        ConsumingHandler<String> eatStop = e -> { log.add("eat:" + e); return e.equals("stop"); };
        SimpleHandler<String> first = e -> { log.add("first:" + e); };
        SimpleHandler<String> normal2 = e -> { log.add("normal2:" + e); };
        chain.addLast(HandlerChain.PRIORITY_LOW, low);
        chain.addLast(HandlerChain.PRIORITY_NORMAL, eatStop);
        chain.addLast(HandlerChain.PRIORITY_NORMAL, normal2);
        // addFirst places first ahead of eatStop, which was added earlier at the same NORMAL
        // priority.
        chain.addFirst(HandlerChain.PRIORITY_NORMAL, first);

        // eatStop returns false for "go", so every handler runs: the NORMAL ones in insertion
        // order, then LOW.
        assertFalse(chain.handle("go"));
        assertEquals(Arrays.asList("first:go", "eat:go", "normal2:go", "low:go"), log);

        log.clear();
        // eatStop consumes "stop", so normal2 and low never run and handle returns true.
        assertTrue(chain.handle("stop"));
        assertEquals(Arrays.asList("first:stop", "eat:stop"), log);

        log.clear();
        // Once eatStop is removed, nothing consumes "stop", so all the remaining handlers run and
        // handle returns false.
        chain.remove(eatStop);
        assertFalse(chain.handle("stop"));
        assertEquals(Arrays.asList("first:stop", "normal2:stop", "low:stop"), log);
    }
}
