package com.lorrirel.netty_smm.protocol;

import com.lorrirel.netty_smm.utils.SmmException;

/**
 * A handshake that breaks the grammar, or a selection outside our own capabilities.
 */
public class HandshakeException extends SmmException {

    public HandshakeException(String message) {
        super(message);
    }

}
