/*
 * Bundles a data-operations object with a map of named transports and funnels each transport's
 * events into one internal bus that callers subscribe to through getEvents. Transports are hooked
 * to the bus only in the constructor, so entries added to the map afterwards are not wired;
 * shutdown just stops every transport in the map.
 */
package com.lorrirel.datasync.sync;

import com.lorrirel.datasync.eventbus.EventBus;
import com.lorrirel.datasync.eventbus.EventEmitter;
import com.lorrirel.datasync.eventbus.SimpleEventBus;
import com.lorrirel.datasync.sync.events.SyncEvent;
import com.lorrirel.datasync.sync.operations.DataOperations;

import java.util.Map;

public class SyncService {
    private final EventBus<SyncEvent> mEventBus = new SimpleEventBus<>();
    private final DataOperations mDataOperations;
    private final Map<String, Transport> mTransports;

    @SuppressWarnings("SameParameterValue")
    public SyncService(DataOperations dataOperations, Map<String, Transport> transports) {
        mDataOperations = dataOperations;
        mTransports = transports;
        for (Transport t : transports.values()) {
            // Registers the shared bus on this transport's emitter.
            t.getEvents().subscribe(mEventBus);
        }
    }

    public void shutdown() {
        for (Transport t : mTransports.values()) {
            t.shutdown();
        }
    }

    public DataOperations getDataOperations() {
        return mDataOperations;
    }

    @SuppressWarnings("unchecked")
    public <T extends Transport> T getTransport(String name) {
        Transport transport = mTransports.get(name);
        // Unchecked cast: a wrong type argument only fails with ClassCastException at the caller's
        // assignment; an unknown name returns null.
        return (T) transport;
    }

    public EventEmitter<SyncEvent> getEvents() {
        return mEventBus;
    }
}
