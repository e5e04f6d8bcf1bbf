/*
 * Unchecked SyncServerException subtype with no message or cause.
 */
package com.lorrirel.datasync_netty.sync.smm.utils;

public class InvalidPathException extends SyncServerException {
}
