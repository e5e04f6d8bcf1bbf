package com.lorrirel.datasync.sync.operations.messages;

/**
 * A message exchanged between peers. Codecs find a message's type by its exact class, so message
 * classes are final.
 */
public interface Message {
}
