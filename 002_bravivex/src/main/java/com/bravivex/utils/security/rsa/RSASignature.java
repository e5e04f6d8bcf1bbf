/*
 * Holds an RSA signature's bytes and public key with the RSASignatureType whose signer
 * AbstractSignature later uses to check them against data.
 */
package com.bravivex.utils.security.rsa;

import com.bravivex.utils.security.PublicKey;
import com.bravivex.utils.security.signing.AbstractSignature;

public class RSASignature extends AbstractSignature {
    private final RSASignatureType mType;

    RSASignature(RSASignatureType type, byte[] signature, PublicKey publicKey) {
        super(type.getSigner(), signature, publicKey);
        mType = type;
    }

    public RSASignatureType getType() {
        return mType;
    }

}
