/*
 * Counts in one entry of a map shared with other counters, and a missing entry reads as 0. Both
 * methods lock the shared monitor, so the read, add and write in increment happen as one step for
 * everyone using that monitor.
 */
package com.lorrirel.datasync.database.in_memory;

import com.lorrirel.datasync.database.Counter;

import java.util.Map;

/**
 * Reads and writes one entry of a shared counter map while holding the shared monitor.
 */
class InMemoryCounter implements Counter {
    private final Object mAccessMonitor;
    private final Map<String, Long> mCounters;
    private final String mName;

    InMemoryCounter(Object accessMonitor, Map<String, Long> counters, String name) {
        mAccessMonitor = accessMonitor;
        mCounters = counters;
        mName = name;
    }

    @Override
    public long increment() {
        synchronized (mAccessMonitor) {
            // Calling get re-enters the monitor already held, which Java monitors allow; on a
            // missing entry the first increment stores 1.
            long value = get() + 1;
            mCounters.put(mName, value);
            return value;
        }
    }

    @Override
    public long get() {
        synchronized (mAccessMonitor) {
            Long value = mCounters.get(mName);
            return value != null ? value : 0L;
        }
    }
}
