/*
 * Signs and verifies bytes with RSA over SHA-1, SHA-256 or SHA-512, chosen by the static
 * factories. Every instance shares one RSA KeyFactory and one KeyPairGenerator fixed at 2048-bit
 * keys, both set up when the class loads, and uses the signer of its RSASignatureType. Raw signing
 * and verification go straight to that signer. Key decoding and content signing come from
 * AbstractSigningAlgorithm, which calls back into createPublicKeySpec, createPrivateKeySpec and
 * decodeSignatureImpl.
 */
package com.bravivex.utils.security.rsa;

import com.bravivex.utils.security.KeyPair;
import com.bravivex.utils.security.PrivateKey;
import com.bravivex.utils.security.PublicKey;
import com.bravivex.utils.security.signing.AbstractSigningAlgorithm;
import com.bravivex.utils.security.signing.Signer;
import com.bravivex.utils.security.signing.SigningException;

import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class RSASigning extends AbstractSigningAlgorithm<RSASignature> {
    private static final KeyFactory SHARED_KEY_FACTORY;
    private static final KeyPairGenerator SHARED_KEY_GENERATOR;

    static {
        // If the provider has no RSA support, class initialization fails here, so every factory
        // method fails with it.
        try {
            KeyFactory fac = KeyFactory.getInstance("RSA");
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            // Every generated pair has a 2048-bit modulus, whichever digest variant the instance
            // uses.
            gen.initialize(2048);
            SHARED_KEY_FACTORY = fac;
            SHARED_KEY_GENERATOR = gen;
        } catch (Exception e) {
            throw new RuntimeException("Failed initializing shared RSASigning internals.", e);
        }
    }

    private final RSASignatureType mType;
    private final Signer mSigner;

    private RSASigning(RSASignatureType type, KeyFactory nativeKeyFactory, KeyPairGenerator nativeKeyGenerator) {
        super(nativeKeyFactory, nativeKeyGenerator);
        mType = type;
        mSigner = type.getSigner();
    }

    public static RSASigning sha1() {
        return new RSASigning(RSASignatureType.SHA1, SHARED_KEY_FACTORY, SHARED_KEY_GENERATOR);
    }

    public static RSASigning sha256() {
        return new RSASigning(RSASignatureType.SHA256, SHARED_KEY_FACTORY, SHARED_KEY_GENERATOR);
    }

    public static RSASigning sha512() {
        return new RSASigning(RSASignatureType.SHA512, SHARED_KEY_FACTORY, SHARED_KEY_GENERATOR);
    }

    public RSASignatureType getType() {
        return mType;
    }

    @Override
    public RSASignature sign(byte[] data, KeyPair keyPair) throws SigningException {
        // Signs with the private half and attaches the public half, so the returned signature can
        // verify data by itself.
        final byte[] signatureBytes = this.sign(data, keyPair.getPrivateKey());
        return new RSASignature(mType, signatureBytes, keyPair.getPublicKey());
    }

    @Override
    protected KeySpec createPublicKeySpec(byte[] bytes) {
        return new X509EncodedKeySpec(bytes);
    }

    @Override
    protected KeySpec createPrivateKeySpec(byte[] bytes) {
        return new PKCS8EncodedKeySpec(bytes);
    }

    @Override
    protected RSASignature decodeSignatureImpl(byte[] signatureBytes, PublicKey publicKey) {
        return new RSASignature(mType, signatureBytes, publicKey);
    }

    @Override
    public byte[] sign(byte[] data, PrivateKey privateKey) throws SigningException {
        return mSigner.sign(data, privateKey);
    }

    @Override
    public boolean verify(byte[] data, byte[] signature, PublicKey publicKey) throws SigningException {
        return mSigner.verify(data, signature, publicKey);
    }

}
