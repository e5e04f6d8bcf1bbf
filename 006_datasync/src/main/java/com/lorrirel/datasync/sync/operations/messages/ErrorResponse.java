package com.lorrirel.datasync.sync.operations.messages;

/**
 * Answers a request that could not be handled, with an error code and a readable message.
 */
public final class ErrorResponse implements Response {
    private final String mCode;
    private final String mMessage;

    private ErrorResponse(String code, String message) {
        mCode = code;
        mMessage = message;
    }

    public static ErrorResponse with(String code, String message) {
        return new ErrorResponse(code, message);
    }

    public String getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return "ErrorResponse{code=" + mCode + ", message=" + mMessage + "}";
    }
}
