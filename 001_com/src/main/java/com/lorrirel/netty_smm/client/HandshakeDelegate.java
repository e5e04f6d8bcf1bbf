/*
 * Supplies the metadata object the client puts in its handshake.
 */
package com.lorrirel.netty_smm.client;

import com.eclipsesource.json.JsonObject;

interface HandshakeDelegate {
    JsonObject getClientMeta();
}
