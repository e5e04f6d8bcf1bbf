/*
 * Base for keys that carry raw bytes plus a hex string. Equality and hashing use only the bytes,
 * and the exact-class check keeps a PrivateKey from equalling a PublicKey with identical bytes.
 */
package com.bravivex.utils.security;

import java.util.Arrays;

public abstract class Key {

    private final byte[] mBytes;
    private final String mHex;

    protected Key(byte[] bytes, String hex) {
        mBytes = bytes;
        mHex = hex;
    }

    public byte[] getBytes() {
        return mBytes;
    }

    public String getHex() {
        return mHex;
    }

    @Override
    public String toString() {
        return mHex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Key key = (Key) o;

        return Arrays.equals(mBytes, key.mBytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(mBytes);
    }
}
