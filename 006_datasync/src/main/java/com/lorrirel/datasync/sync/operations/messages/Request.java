package com.lorrirel.datasync.sync.operations.messages;

/**
 * A message sent by a client, answered by exactly one {@link Response}.
 */
public interface Request extends Message {
}
