/*
 * Unchecked SyncServerException subtype that carries only a cause.
 */
package com.lorrirel.datasync_netty.sync.smm.utils;

public class BadRequestException  extends SyncServerException{

    public BadRequestException(Throwable cause) {
        super(cause);
    }
}
