/*
 * Supplies the algorithm-independent part of signing: key pair generation, signing of
 * JSON-serializable content, hex and byte encoding, and decoding of keys and signatures.
 * Subclasses provide raw byte signing and verifying, the KeySpec for each key encoding, and
 * construction of their own signature type. For each key kind, the hex and byte decode overloads
 * lead into one private method, which runs the KeyFactory under a lock and stores the result with
 * its bytes and hex. Null input to any public encode or decode method yields null.
 */
package com.bravivex.utils.security.signing;

import com.eclipsesource.json.JsonValue;
import com.bravivex.utils.security.KeyPair;
import com.bravivex.utils.security.PrivateKey;
import com.bravivex.utils.security.PublicKey;
import com.bravivex.utils.serialization.JsonSerializable;
import com.bravivex.utils.serialization.SerializationUtils;
import com.lorrirel.datasync.util.HashUtils;

import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

public abstract class AbstractSigningAlgorithm<S extends Signature> implements SigningAlgorithm<S> {
    /**
     * Shared empty array used when content serializes to null; SimpleSigner also uses it to
     * replace null data.
     */
    protected static final byte[] EMPTY_BYTES = new byte[0];
    private final KeyFactory mNativeKeyFactory;
    private final KeyPairGenerator mNativeKeyPairGenerator;

    protected AbstractSigningAlgorithm(KeyFactory nativeKeyFactory, KeyPairGenerator nativeKeyPairGenerator) {
        this.mNativeKeyFactory = nativeKeyFactory;
        this.mNativeKeyPairGenerator = nativeKeyPairGenerator;
    }


    @Override
    public KeyPair generateKeyPair() {
        // In ECSigning and RSASigning this generator is shared by every instance, so each call
        // draws a new pair from the same configured generator.
        final java.security.KeyPair nativeKeyPair = mNativeKeyPairGenerator.generateKeyPair();
        return transformKeyPair(nativeKeyPair);
    }

    private KeyPair transformKeyPair(java.security.KeyPair nativeKeyPair) {
        return new KeyPair(
                transformKey(nativeKeyPair.getPrivate()),
                transformKey(nativeKeyPair.getPublic())
        );
    }

    /**
     * Keeps the native key, its encoded bytes and their hex, all from the same bytes, so later
     * encoding needs no conversion.
     */
    private PrivateKey transformKey(java.security.PrivateKey nativeKey) {
        byte[] bytes = nativeKey.getEncoded();
        String hex = HashUtils.bytesToHex(bytes);
        return new PrivateKey(nativeKey, bytes, hex);
    }

    private PublicKey transformKey(java.security.PublicKey nativeKey) {
        byte[] bytes = nativeKey.getEncoded();
        String hex = HashUtils.bytesToHex(bytes);
        return new PublicKey(nativeKey, bytes, hex);
    }


    @Override
    public <C extends JsonSerializable> Signed<C, S> sign(C content, KeyPair keyPair) throws SigningException {
        final JsonValue jsonValue = SerializationUtils.toJsonValue(content);
        // Signs the JSON text of the content, so verification must rebuild the identical string.
        // Content that serializes to null is signed as zero bytes.
        final byte[] bytes = jsonValue != null ? jsonValue.toString().getBytes() : EMPTY_BYTES;
        final S signature = sign(bytes, keyPair);
        return new Signed<>(content, signature);
    }

    @Override
    public <C extends JsonSerializable> Signed<C, S> resign(Signed<? extends C, ? extends S> signedContent, KeyPair keyPair) throws SigningException {
        // Discards the old signature and signs the same content again with the given key pair.
        C content = signedContent.getContent();
        return sign(content, keyPair);
    }

    @Override
    public String encodeAsHexString(S signature) {
        if (signature == null) return null;
        final byte[] bytes = encodeAsBytes(signature);
        return HashUtils.bytesToHex(bytes);
    }

    @Override
    public byte[] encodeAsBytes(S signature) {
        if (signature == null) return null;
        return signature.getBytes();
    }

    @Override
    public String encodeAsHexString(PrivateKey key) {
        if (key == null) return null;
        final byte[] bytes = encodeAsBytes(key);
        return HashUtils.bytesToHex(bytes);
    }

    @Override
    public byte[] encodeAsBytes(PrivateKey key) {
        if (key == null) return null;
        return key.getBytes();
    }

    @Override
    public String encodeAsHexString(PublicKey key) {
        // Returns the hex stored in the key instead of computing it from the bytes.
        if (key == null) return null;
        return key.getHex();
    }

    @Override
    public byte[] encodeAsBytes(PublicKey key) {
        if (key == null) return null;
        return key.getBytes();
    }

    @Override
    public S decodeSignature(String hexString, PublicKey publicKey) throws SigningException {
        if (hexString == null) return null;
        // Converts the hex to bytes and passes them to the byte overload, so both paths build the
        // signature the same way.
        final byte[] bytes = HashUtils.hexToBytes(hexString);
        return decodeSignature(bytes, publicKey);
    }

    @Override
    public S decodeSignature(byte[] bytes, PublicKey publicKey) throws SigningException {
        if (bytes == null) return null;
        // In ECSigning and RSASigning this only wraps the bytes, so a malformed signature shows up
        // only when verify runs.
        return decodeSignatureImpl(bytes, publicKey);
    }

    protected abstract S decodeSignatureImpl(byte[] signatureBytes, PublicKey publicKey);

    @Override
    public PrivateKey decodePrivateKey(String hexString) throws SigningException {
        if (hexString == null) return null;
        final byte[] bytes = HashUtils.hexToBytes(hexString);
        final KeySpec keySpec = createPrivateKeySpec(bytes);
        // The caller's hex string becomes the key's stored hex instead of being recomputed from
        // the bytes.
        return decodePrivateKey(keySpec, bytes, hexString);
    }

    @Override
    public PrivateKey decodePrivateKey(byte[] bytes) throws SigningException {
        if (bytes == null) return null;
        final KeySpec keySpec = createPrivateKeySpec(bytes);
        final String hexString = HashUtils.bytesToHex(bytes);
        return decodePrivateKey(keySpec, bytes, hexString);
    }

    private PrivateKey decodePrivateKey(KeySpec keySpec, byte[] bytes, String hexString) throws SigningException {
        // A subclass may return null from createPrivateKeySpec to make decoding yield null.
        if (keySpec == null) return null;
        try {
            // KeyFactory is not documented as thread-safe, and ECSigning and RSASigning share one
            // across all instances, so key creation is serialized on it.
            synchronized (mNativeKeyFactory) {
                final java.security.PrivateKey nativeKey = mNativeKeyFactory.generatePrivate(keySpec);
                return new PrivateKey(nativeKey, bytes, hexString);
            }
        } catch (InvalidKeySpecException e) {
            // Wraps the checked provider error so callers only handle SigningException.
            throw new SigningException("Unable to decode private key.", e);
        }
    }

    @Override
    public PublicKey decodePublicKey(String hexString) throws SigningException {
        if (hexString == null) return null;
        byte[] bytes = HashUtils.hexToBytes(hexString);
        final KeySpec keySpec = createPublicKeySpec(bytes);
        return decodePublicKey(keySpec, bytes, hexString);
    }

    @Override
    public PublicKey decodePublicKey(byte[] bytes) throws SigningException {
        if (bytes == null) return null;
        final KeySpec keySpec = createPublicKeySpec(bytes);
        final String hexString = HashUtils.bytesToHex(bytes);
        return decodePublicKey(keySpec, bytes, hexString);
    }

    private PublicKey decodePublicKey(KeySpec keySpec, byte[] bytes, String hexString) throws SigningException {
        // Same null rule and locking as the private-key path.
        if (keySpec == null) return null;
        try {
            synchronized (mNativeKeyFactory) {
                final java.security.PublicKey nativeKey = mNativeKeyFactory.generatePublic(keySpec);
                return new PublicKey(nativeKey, bytes, hexString);
            }
        } catch (InvalidKeySpecException e) {
            throw new SigningException("Unable to decode public key.", e);
        }
    }

    /**
     * Maps encoded key bytes to the spec the KeyFactory expects: X.509 for public keys and PKCS#8
     * for private keys in the EC and RSA subclasses.
     */
    protected abstract KeySpec createPublicKeySpec(byte[] bytes);

    protected abstract KeySpec createPrivateKeySpec(byte[] bytes);

}
