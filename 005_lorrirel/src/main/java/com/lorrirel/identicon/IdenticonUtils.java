package com.lorrirel.identicon;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class IdenticonUtils {

    /**
     * Computes the identicon code as the first four bytes (big-endian) of the SHA-1 digest of
     * salt followed by data. Both may be null, which counts as no bytes. The result is the same on
     * every platform.
     */
    public static int computeIdenticonCode(byte[] data, byte[] salt) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            // every Java platform must provide SHA-1
            throw new IllegalStateException(e);
        }
        if (salt != null) {
            digest.update(salt);
        }
        if (data != null) {
            digest.update(data);
        }
        byte[] hash = digest.digest();
        return ((hash[0] & 0xff) << 24) | ((hash[1] & 0xff) << 16) | ((hash[2] & 0xff) << 8) | (hash[3] & 0xff);
    }
}
