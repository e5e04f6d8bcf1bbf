package com.lorrirel.datasync.sync.operations.messages;

/**
 * The answer to a {@link Request}.
 */
public interface Response extends Message {
}
