/*
 * Runs submitted tasks one at a time, in submission order, on a single background thread, each
 * after a short random pause.
 */
package com.lorrirel.datasync_netty.discovery.local;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Worker {
    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    public void shutdown() {
        mExecutorService.shutdown();
    }

    public void execute(final Runnable runnable) {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // The pause is 50 plus 0 to 149 ms, so 50 to 199 ms. An interrupt cuts the pause
                // short, and the task still runs.
                try { Thread.sleep(50 + (int)(150 * Math.random())); } catch (InterruptedException e) {}
                runnable.run();
            }
        });
    }
}
