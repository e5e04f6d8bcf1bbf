/*
 * Lists the three ECDSA digest variants. Each one holds a single SimpleSigner, created when the
 * enum loads and shared by every user of that constant.
 */
package com.bravivex.utils.security.ec;

import com.bravivex.utils.security.signing.Signer;
import com.bravivex.utils.security.signing.SimpleSigner;

public enum ECSignatureType {
    SHA1(SimpleSigner.create("SHA1withECDSA")),
    SHA256(SimpleSigner.create("SHA256withECDSA")),
    SHA512(SimpleSigner.create("SHA512withECDSA"));

    private final Signer mSigner;

    ECSignatureType(Signer signer) {
        mSigner = signer;
    }

    Signer getSigner() {
        return mSigner;
    }
}
