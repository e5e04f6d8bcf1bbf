/*
 * Exposes one named entry of a shared Counters object through the Counter interface, and holds the
 * supplied monitor for each read and increment, so accessors given the same monitor never run
 * those calls at once.
 */
package com.lorrirel.datasync_springboot.database.util;

import com.lorrirel.datasync.database.Counter;

public class CounterAccessor implements Counter {
  private final Object mAccessMonitor;
  private final Counters mCounters;
  private final String mName;

  public CounterAccessor(Object accessMonitor, Counters counters, String name) {
    mAccessMonitor = accessMonitor;
    mCounters = counters;
    mName = name;
  }

  @Override
  public long increment() {
    synchronized (mAccessMonitor) {
      return mCounters.increment(mName);
    }
  }

  @Override
  public long get() {
    synchronized (mAccessMonitor) {
      return mCounters.get(mName);
    }
  }
}
