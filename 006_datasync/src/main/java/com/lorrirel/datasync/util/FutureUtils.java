package com.lorrirel.datasync.util;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class FutureUtils {

    public interface MapFunc<A, B> {
        B map(A obj);
    }

    /**
     * Returns a future whose result is the source future's result passed through mapFunc. The
     * mapping runs in the thread that calls get(). An exception thrown by mapFunc is reported by
     * get() as an ExecutionException with that cause, like a failure of the source computation.
     */
    public static <A, B> Future<B> map(final Future<A> future, final MapFunc<? super A, ? extends B> mapFunc) {
        return new Future<B>() {
            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                return future.cancel(mayInterruptIfRunning);
            }

            @Override
            public boolean isCancelled() {
                return future.isCancelled();
            }

            @Override
            public boolean isDone() {
                return future.isDone();
            }

            @Override
            public B get() throws InterruptedException, ExecutionException {
                return apply(future.get());
            }

            @Override
            public B get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
                return apply(future.get(timeout, unit));
            }

            private B apply(A result) throws ExecutionException {
                try {
                    return mapFunc.map(result);
                } catch (RuntimeException e) {
                    throw new ExecutionException(e);
                }
            }
        };
    }
}
