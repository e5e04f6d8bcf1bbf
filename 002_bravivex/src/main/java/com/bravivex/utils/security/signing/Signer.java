/*
 * Signs bytes with a private key and checks signatures with a public key, failing with
 * SigningException.
 */
package com.bravivex.utils.security.signing;

import com.bravivex.utils.security.PrivateKey;
import com.bravivex.utils.security.PublicKey;

public interface Signer {

    byte[] sign(byte[] data, PrivateKey privateKey) throws SigningException;

    boolean verify(byte[] data, byte[] signature, PublicKey publicKey) throws SigningException;

}
