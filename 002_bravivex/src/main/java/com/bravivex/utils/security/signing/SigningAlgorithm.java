/*
 * Extends the raw Signer with key generation, signing that returns typed signatures or Signed
 * content, and conversion of keys and signatures to and from hex strings and bytes.
 */
package com.bravivex.utils.security.signing;

import com.bravivex.utils.security.KeyPair;
import com.bravivex.utils.security.PrivateKey;
import com.bravivex.utils.security.PublicKey;
import com.bravivex.utils.serialization.JsonSerializable;

public interface SigningAlgorithm<S extends Signature> extends Signer {

    KeyPair generateKeyPair();

    /**
     * Unlike the inherited byte-array sign, this returns a signature object that carries the key
     * pair's public key.
     */
    S sign(byte[] data, KeyPair keyPair) throws SigningException;

    <C extends JsonSerializable> Signed<C, S> sign(C content, KeyPair keyPair) throws SigningException;

    <C extends JsonSerializable> Signed<C, S> resign(Signed<? extends C, ? extends S> signedContent, KeyPair keyPair) throws SigningException;

    String encodeAsHexString(S signature);

    byte[] encodeAsBytes(S signature);

    String encodeAsHexString(PrivateKey key);

    byte[] encodeAsBytes(PrivateKey key);

    String encodeAsHexString(PublicKey key);

    byte[] encodeAsBytes(PublicKey key);


    /**
     * The public key is attached to the decoded signature so that it can verify data later.
     */
    S decodeSignature(String hexString, PublicKey publicKey) throws SigningException;

    S decodeSignature(byte[] bytes, PublicKey publicKey) throws SigningException;

    PrivateKey decodePrivateKey(String hexString) throws SigningException;

    PrivateKey decodePrivateKey(byte[] bytes) throws SigningException;

    PublicKey decodePublicKey(String hexString) throws SigningException;

    PublicKey decodePublicKey(byte[] bytes) throws SigningException;

}
