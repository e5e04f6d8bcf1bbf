/*
 * Holds an ECDSA signature's bytes and public key with the ECSignatureType whose signer
 * AbstractSignature later uses to check them against data.
 */
package com.bravivex.utils.security.ec;

import com.bravivex.utils.security.PublicKey;
import com.bravivex.utils.security.signing.AbstractSignature;

public class ECSignature extends AbstractSignature {
    private final ECSignatureType mType;

    ECSignature(ECSignatureType type, byte[] signature, PublicKey publicKey) {
        super(type.getSigner(), signature, publicKey);
        mType = type;
    }

    public ECSignatureType getType() {
        return mType;
    }

}
