/*
 * Lists the three RSA digest variants. Each one holds a single SimpleSigner, created when the enum
 * loads and shared by every user of that constant.
 */
package com.bravivex.utils.security.rsa;

import com.bravivex.utils.security.signing.Signer;
import com.bravivex.utils.security.signing.SimpleSigner;

public enum RSASignatureType {
    SHA1(SimpleSigner.create("SHA1withRSA")),
    SHA256(SimpleSigner.create("SHA256withRSA")),
    SHA512(SimpleSigner.create("SHA512withRSA"));

    private final Signer mSigner;

    RSASignatureType(Signer signer) {
        mSigner = signer;
    }

    Signer getSigner() {
        return mSigner;
    }
}
