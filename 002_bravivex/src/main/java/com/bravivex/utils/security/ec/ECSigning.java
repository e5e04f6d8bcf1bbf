/*
 * Signs and verifies bytes with ECDSA over SHA-1, SHA-256 or SHA-512, chosen by the static
 * factories. Every instance shares one EC KeyFactory and one 256-bit KeyPairGenerator, both set up
 * when the class loads, and uses the signer of its ECSignatureType. Raw signing and verification
 * go straight to that signer. Key decoding and content signing come from AbstractSigningAlgorithm,
 * which calls back into createPublicKeySpec, createPrivateKeySpec and decodeSignatureImpl.
 */
package com.bravivex.utils.security.ec;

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

public class ECSigning extends AbstractSigningAlgorithm<ECSignature> {
    private static final KeyFactory SHARED_KEY_FACTORY;
    private static final KeyPairGenerator SHARED_KEY_GENERATOR;

    static {
        // If the provider has no EC support, class initialization fails here, so every factory
        // method fails with it.
        try {
            KeyFactory fac = KeyFactory.getInstance("EC");
            KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
            // 256 is the key size in bits; the provider chooses a curve of that size for every
            // generated pair.
            gen.initialize(256);
            SHARED_KEY_FACTORY = fac;
            SHARED_KEY_GENERATOR = gen;
        } catch (Exception e) {
            throw new RuntimeException("Failed initializing shared RSASigning internals.", e);
        }
    }

    private final ECSignatureType mType;
    private final Signer mSigner;

    private ECSigning(ECSignatureType type, KeyFactory nativeKeyFactory, KeyPairGenerator nativeKeyGenerator) {
        super(nativeKeyFactory, nativeKeyGenerator);
        this.mType = type;
        mSigner = type.getSigner();
    }

    public static ECSigning sha1() {
        return new ECSigning(ECSignatureType.SHA1, SHARED_KEY_FACTORY, SHARED_KEY_GENERATOR);
    }

    public static ECSigning sha256() {
        return new ECSigning(ECSignatureType.SHA256, SHARED_KEY_FACTORY, SHARED_KEY_GENERATOR);
    }

    public static ECSigning sha512() {
        return new ECSigning(ECSignatureType.SHA512, SHARED_KEY_FACTORY, SHARED_KEY_GENERATOR);
    }

    public ECSignatureType getType() {
        return mType;
    }

    @Override
    public ECSignature sign(byte[] data, KeyPair keyPair) throws SigningException {
        // Signs with the private half and attaches the public half, so the returned signature can
        // verify data by itself.
        final byte[] signatureBytes = this.sign(data, keyPair.getPrivateKey());
        return new ECSignature(mType, signatureBytes, keyPair.getPublicKey());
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
    protected ECSignature decodeSignatureImpl(byte[] signatureBytes, PublicKey publicKey) {
        return new ECSignature(mType, signatureBytes, publicKey);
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
