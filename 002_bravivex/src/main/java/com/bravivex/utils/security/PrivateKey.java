/*
 * Pairs a java.security private key with the bytes and hex held by Key; equality ignores the
 * native object.
 */
package com.bravivex.utils.security;

public class PrivateKey extends Key {

    private final java.security.PrivateKey mNativeKey;

    public PrivateKey(java.security.PrivateKey nativeKey, byte[] bytes, String hex) {
        super(bytes, hex);
        mNativeKey = nativeKey;
    }

    public java.security.PrivateKey getNative() {
        return mNativeKey;
    }
}
