package com.bravivex.cloud.api.util;

import org.springframework.http.HttpStatus;

/**
 * An error answer of the API. Raising it ends the handler; APIExceptionHandler turns it into the
 * HTTP status and a JSON body {status, code, message, description}.
 */
public class APIError extends RuntimeException {

    private final int status;
    private final String code;
    private final Object description;

    private APIError(int status, String code, String message, Object description) {
        super(message);
        this.status = status;
        this.code = code;
        this.description = description;
    }

    public static APIError notFound() {
        return with(HttpStatus.NOT_FOUND.value(), "not_found", "not found", null);
    }

    public static APIError with(int status, String errorCode, String errorMessage, Object errorDescription) {
        return new APIError(status, errorCode, errorMessage, errorDescription);
    }

    /**
     * Always throws this error. The generic return type lets callers write "return error.raise();"
     * in a method of any return type.
     */
    public <T> T raise() {
        throw this;
    }

    public int getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public Object getDescription() {
        return description;
    }
}
