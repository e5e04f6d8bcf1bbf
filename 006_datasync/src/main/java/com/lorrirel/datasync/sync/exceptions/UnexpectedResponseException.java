package com.lorrirel.datasync.sync.exceptions;

import com.lorrirel.datasync.sync.operations.messages.Response;

/**
 * A request was answered with a response of a type that was not expected.
 */
public class UnexpectedResponseException extends RuntimeException {

    private final Response mResponse;

    public UnexpectedResponseException(Response response) {
        super("Unexpected response: " + ((response != null) ? response.getClass().getName() : null));
        mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }
}
