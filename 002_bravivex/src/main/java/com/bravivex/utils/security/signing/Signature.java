/*
 * Exposes the signature bytes, the public key that checks them, and verification of data against
 * both; it can also be serialized to JSON.
 */
package com.bravivex.utils.security.signing;

import com.bravivex.utils.security.PublicKey;
import com.bravivex.utils.serialization.JsonSerializable;

public interface Signature extends JsonSerializable {

    byte[] getBytes();

    PublicKey getPublicKey();

    boolean verify(byte[] dataBytes) throws SigningException;

}
