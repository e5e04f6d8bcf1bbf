/*
 * Supplies the server side of the handshake with its metadata and the selector that picks
 * features.
 */
package com.lorrirel.netty_smm.server;

import com.eclipsesource.json.JsonObject;
import com.lorrirel.netty_smm.protocol.FeaturesSelector;

interface HandshakeDelegate {

    JsonObject getServerMeta();

    FeaturesSelector getFeaturesSelector();
}
