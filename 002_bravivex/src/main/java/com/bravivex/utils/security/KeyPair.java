/*
 * Groups one private and one public key. toString prints the hex strings of both keys, since
 * Key.toString returns the hex form.
 */
package com.bravivex.utils.security;

public class KeyPair {

    private final PrivateKey mPrivateKey;
    private final PublicKey mPublicKey;

    public KeyPair(PrivateKey privateKey, PublicKey publicKey) {
        mPrivateKey = privateKey;
        mPublicKey = publicKey;
    }

    public PrivateKey getPrivateKey() {
        return mPrivateKey;
    }

    public PublicKey getPublicKey() {
        return mPublicKey;
    }

    @Override
    public String toString() {
        return "KeyPair { pub: " + mPublicKey + ", priv: " + mPrivateKey + " }";
    }
}
