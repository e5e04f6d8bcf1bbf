/*
 * Adapts one JCA Signature object to the Signer interface. Each call reinitializes that object's
 * state, so signing and verifying run under a lock on it. Instances come from create, which looks
 * up an algorithm name such as SHA256withRSA and turns a failed lookup into an unchecked
 * exception.
 */
package com.bravivex.utils.security.signing;

import com.bravivex.utils.security.PrivateKey;
import com.bravivex.utils.security.PublicKey;

public class SimpleSigner implements Signer {
    private final java.security.Signature mNativeSignature;

    public SimpleSigner(java.security.Signature nativeSignature) {
        mNativeSignature = nativeSignature;
    }

    public static SimpleSigner create(String algorithm) {
        try {
            java.security.Signature sig = java.security.Signature.getInstance(algorithm);
            return new SimpleSigner(sig);
        } catch (Exception e) {
            throw new RuntimeException("Unable get Signature instance for " + algorithm + ".", e);
        }
    }

    @Override
    public byte[] sign(byte[] data, PrivateKey privateKey) throws SigningException {
        // A null key is a caller error and is thrown directly rather than wrapped; null data is
        // signed as zero bytes.
        if (privateKey == null) throw new IllegalArgumentException("privateKey must not be null");
        if (data == null) data = AbstractSigningAlgorithm.EMPTY_BYTES;
        try {
            // initSign, update and sign must run as one unit, because another thread's init
            // between them would reset the object and mix the data.
            synchronized (mNativeSignature) {
                final java.security.PrivateKey nativeKey = privateKey.getNative();
                mNativeSignature.initSign(nativeKey);
                mNativeSignature.update(data);
                return mNativeSignature.sign();
            }
        } catch (Exception e) {
            throw new SigningException("Failed to sign data with private key.", e);
        }
    }

    @Override
    public boolean verify(byte[] data, byte[] signature, PublicKey publicKey) throws SigningException {
        if (publicKey == null) throw new IllegalArgumentException("publicKey must not be null");
        if (data == null) data = AbstractSigningAlgorithm.EMPTY_BYTES;
        // Null data and a null signature are replaced by empty arrays, so the native calls never
        // receive null.
        if (signature == null) signature = AbstractSigningAlgorithm.EMPTY_BYTES;
        try {
            synchronized (mNativeSignature) {
                final java.security.PublicKey nativeKey = publicKey.getNative();
                mNativeSignature.initVerify(nativeKey);
                mNativeSignature.update(data);
                return mNativeSignature.verify(signature);
            }
        } catch (Exception e) {
            throw new SigningException("Failure while verifying given signature with public key.", e);
        }
    }
}
