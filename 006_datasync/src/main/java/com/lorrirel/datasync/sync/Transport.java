/*
 * Contract for a sync channel that can be stopped and that exposes an emitter of its transport
 * events.
 */
package com.lorrirel.datasync.sync;

import com.lorrirel.datasync.eventbus.EventEmitter;
import com.lorrirel.datasync.sync.events.TransportEvent;

public interface Transport {
    void shutdown();

    EventEmitter<? extends TransportEvent> getEvents();
}
