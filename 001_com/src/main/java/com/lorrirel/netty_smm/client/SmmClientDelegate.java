/*
 * Adds nothing to SmmDelegate; SmmClient uses its getMeta as the handshake metadata.
 */
package com.lorrirel.netty_smm.client;

import com.lorrirel.netty_smm.protocol.SmmDelegate;

public interface SmmClientDelegate extends SmmDelegate {
}
