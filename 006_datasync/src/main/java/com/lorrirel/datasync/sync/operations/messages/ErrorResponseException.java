/*
 * Turns an ErrorResponse into an unchecked exception whose message joins the code and the text,
 * for example "Error response: E1: bad".
 */
package com.lorrirel.datasync.sync.operations.messages;

/**
 * A request was answered with an {@link ErrorResponse}.
 */
public class ErrorResponseException extends RuntimeException {

    private final ErrorResponse mErrorResponse;

    /**
     * errorResponse must not be null, because its getters are called to build the message before
     * the field is set.
     */
    public ErrorResponseException(ErrorResponse errorResponse) {
        super("Error response: " + errorResponse.getCode() + ": " + errorResponse.getMessage());
        mErrorResponse = errorResponse;
    }

    public ErrorResponse getErrorResponse() {
        return mErrorResponse;
    }
}
