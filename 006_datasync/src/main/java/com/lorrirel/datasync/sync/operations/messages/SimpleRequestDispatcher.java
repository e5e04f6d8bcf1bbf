package com.lorrirel.datasync.sync.operations.messages;

import com.lorrirel.datasync.sync.exceptions.UnexpectedResponseException;
import com.lorrirel.datasync.util.FutureUtils;

import java.util.concurrent.Future;

/**
 * Subclasses supply the raw response future in requestRaw; this class checks the response type once
 * the future resolves.
 */
public abstract class SimpleRequestDispatcher<T> implements RequestDispatcher<T> {

    /**
     * Final so subclasses cannot bypass the type check; the override also drops the throws clause
     * that the interface declares.
     */
    @Override
    public final <R extends Response> Future<R> request(
        Request request, T context, Class<R> expectedResponseClass) {

        Future<Response> originalFuture = requestRaw(request, context, expectedResponseClass);

        // The checks run inside the map function when the raw result is mapped, not when request
        // returns.
        return FutureUtils.map(originalFuture, new FutureUtils.MapFunc<Response, R>() {
            @Override
            public R map(Response response) {
                if (response == null) {
                    throw new NullPointerException(
                        "Response is null." +
                        " Expected an instance of class " + expectedResponseClass +
                        " or " + ErrorResponse.class);
                }

                // Order matters: a response that is both expected and an ErrorResponse is
                // returned, not thrown, for example when ErrorResponse itself is the expected
                // class.
                if (expectedResponseClass.isInstance(response)) {
                    // The unchecked cast cannot fail because isInstance has just confirmed the
                    // type.
                    return (R) response;
                }

                if (response instanceof ErrorResponse) {
                    throw new ErrorResponseException((ErrorResponse) response);
                }

                // Reached only by a non-null response that is neither the expected type nor an
                // ErrorResponse.
                throw new UnexpectedResponseException(response);
            }
        });
    }

    public abstract Future<Response> requestRaw(
        Request request, T context, Class<? extends Response> expectedResponseClass);
}
