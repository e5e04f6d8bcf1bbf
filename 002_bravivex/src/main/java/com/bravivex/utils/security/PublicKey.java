/*
 * Public-key counterpart of PrivateKey: the native key is carried along, while equality comes from
 * Key's bytes.
 */
package com.bravivex.utils.security;

public class PublicKey extends Key {

    private final java.security.PublicKey mNativeKey;

    public PublicKey(java.security.PublicKey nativeKey, byte[] bytes, String hex) {
        super(bytes, hex);
        mNativeKey = nativeKey;
    }

    public java.security.PublicKey getNative() {
        return mNativeKey;
    }
}
