/*
 * Exposes a certificate's public key and validity period, which trust checks consult.
 */
package com.bravivex.utils.security.trust;

import com.bravivex.utils.security.PublicKey;
import com.bravivex.utils.security.Validity;

public interface Certificate {
    PublicKey getPublicKey();
    Validity getValidity();
}
