package com.lorrirel.datasync.sync.operations.messages;

import java.util.concurrent.Future;

/**
 * Sends a request in a context of type T; the future yields the response as the expected class.
 */
public interface RequestDispatcher<T> {
    <R extends Response> Future<R> request(Request request, T context, Class<R> expectedResponseClass) throws Exception;
}
