package com.lorrirel.datasync_netty.sync.smm.utils;

/**
 * Wraps what the client pipeline caught, so the requester can rethrow it.
 */
public class SyncClientException extends RuntimeException {

    public SyncClientException(Throwable cause) {
        super(cause);
    }
}
