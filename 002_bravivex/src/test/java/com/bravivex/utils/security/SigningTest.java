/*
 * Round-trips RSA and EC signing. It signs raw bytes and permissions, checks that changed content
 * fails, re-encodes keys and signatures through hex strings, and asks a TrustStore whether a key
 * has a certificate valid at an instant.
 */
package com.bravivex.utils.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravivex.utils.permission.TypeSet;
import com.bravivex.utils.permission.simple.Namespace;
import com.bravivex.utils.permission.simple.SimplePermission;
import com.bravivex.utils.permission.simple.SimplePermissionFactory;
import com.bravivex.utils.security.ec.ECSignature;
import com.bravivex.utils.security.ec.ECSigning;
import com.bravivex.utils.security.rsa.RSASignature;
import com.bravivex.utils.security.rsa.RSASigning;
import com.bravivex.utils.security.signing.Signed;
import com.bravivex.utils.security.signing.SigningException;
import com.bravivex.utils.security.trust.Certificate;
import com.bravivex.utils.security.trust.TrustStore;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;

public class SigningTest {

    /**
     * A minimal certificate that pairs a key with a validity, enough for TrustStore lookups.
     */
    private static Certificate cert(PublicKey key, Validity validity) {
        return new Certificate() {
            public PublicKey getPublicKey() { return key; }
            public Validity getValidity() { return validity; }
        };
    }

    private static SimplePermission grant(Validity validity) {
        return new SimplePermissionFactory().createPermission(Collections.emptyList(), true,
                "user:ann", "ship:1", "report", TypeSet.with("read"), TypeSet.all(), validity);
    }

    @Test
    public void signsVerifiesEncodesAndTrusts() throws SigningException {
        RSASigning rsa = RSASigning.sha256();
        KeyPair rsaKeys = rsa.generateKeyPair();
        byte[] data = "report 42".getBytes(StandardCharsets.UTF_8);
        RSASignature sig = rsa.sign(data, rsaKeys);
        assertTrue(sig.verify(data));
        // Changing the content makes the same signature fail.
        assertFalse(sig.verify("report 43".getBytes(StandardCharsets.UTF_8)));

        // Keys decoded from their hex form equal the originals and still sign and verify.
        PublicKey pub = rsa.decodePublicKey(rsa.encodeAsHexString(rsaKeys.getPublicKey()));
        PrivateKey priv = rsa.decodePrivateKey(rsa.encodeAsHexString(rsaKeys.getPrivateKey()));
        assertEquals(rsaKeys.getPublicKey(), pub);
        assertTrue(rsa.decodeSignature(rsa.encodeAsHexString(sig), pub).verify(data));
        assertTrue(rsa.sign(data, new KeyPair(priv, pub)).verify(data));

        ECSigning ec = ECSigning.sha256();
        KeyPair ecKeys = ec.generateKeyPair();
        Signed<SimplePermission, ECSignature> signed = ec.sign(grant(Validity.validFrom(100)), ecKeys);
        assertTrue(signed.verifySignature());
        // A signature over a grant that differs only in its validity start fails, so validity is
        // part of what is signed.
        assertFalse(Signed.create(grant(Validity.validFrom(99)), signed.getSignature()).verifySignature());
        // Re-signing the signed grant gives a signature that still verifies.
        assertTrue(ec.resign(signed, ecKeys).verifySignature());

        TrustStore trust = new TrustStore();
        trust.addCertificate(cert(ecKeys.getPublicKey(), Validity.range(100, 200)));
        // A key decoded from hex is trusted like the original. The certificate covers 100 but not
        // its end 200, and an uncertified key is not trusted.
        assertTrue(trust.isTrusted(ec.decodePublicKey(ec.encodeAsHexString(ecKeys.getPublicKey())), 100));
        assertFalse(trust.isTrusted(ecKeys.getPublicKey(), 200));
        assertFalse(trust.isTrusted(rsaKeys.getPublicKey(), 150));
    }

    @Test
    public void nullContentIsSignedAsEmptyAndABrokenSignatureIsASigningException() throws SigningException {
        ECSigning ec = ECSigning.sha1();
        KeyPair keys = ec.generateKeyPair();
        // A null object still signs and verifies.
        assertTrue(ec.sign((Namespace) null, keys).verifySignature());
        try {
            // A malformed signature surfaces as a SigningException, raised by decoding or by
            // verifying.
            ec.decodeSignature("00ff", keys.getPublicKey()).verify(new byte[0]);
            throw new AssertionError("expected SigningException");
        } catch (SigningException expected) {
        }
    }
}
